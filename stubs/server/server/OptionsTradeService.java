/*
 * Part of the trade stand-ins (see StandIn.java): the options trade server (qlmobile.cfg [QqIp],
 * port 20012), which TradeConnection (QlMobileApp.mTradeqqNet) talks to. Key exchange, login,
 * heartbeat and SMS requests come from TradeService; the password change [146,25] works as on
 * the stock server.
 */
package server;

import java.io.IOException;

public class OptionsTradeService extends TradeService {

    public static final int PORT = 20012;

    @Override
    protected String kind() {
        return "options";
    }

    @Override
    protected boolean isPacketRequest(int main, int child) {
        // the main-16 requests are built as ResponsePackets (wide keys)
        return main == 16;
    }

    @Override
    protected void answer(Call call) throws IOException {
        Accounts.Account a = call.account;
        if (call.main() == 146 && call.child() == 25) {
            StockTradeService.changePassword(call, a);
            return;
        }
        call.error("不支持的请求[" + call.main() + "," + call.child() + "]");
    }
}

/*
 * Part of the trade stand-ins (see StandIn.java): the options trade server (qlmobile.cfg [QqIp],
 * port 20012), which TradeConnection (QlMobileApp.mTradeqqNet) talks to. Key exchange, login,
 * heartbeat and SMS requests come from TradeService; the password change [146,25] works as on
 * the stock server. Funds and risk [146,217] (and [146,221]), positions [146,218] and the fund
 * details [146,254], from the account's state (Accounts) at the market's prices; field numbers
 * as trade_server.ini's opt_* sections name them.
 */
package server;

import java.io.IOException;
import java.util.Locale;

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
        if (call.main() == 146) {
            switch (call.child()) {
                case 25:
                    StockTradeService.changePassword(call, a);
                    return;
                case 217:
                case 221:
                    call.reply(funds(a));
                    return;
                case 218:
                    call.reply(positions(a));
                    return;
                case 254:
                    call.reply(fundDetails(a));
                    return;
                default:
                    break;
            }
        }
        call.error("不支持的请求[" + call.main() + "," + call.child() + "]");
    }

    static Rows funds(Accounts.Account a) {
        double margin = a.margin();
        double total = a.cash + a.marketValue();
        double available = a.available() - margin;
        return new Rows().row()
                .put(1, a.id)
                .put(20, Accounts.money(Math.max(available, 0)))
                .put(21, Accounts.money(a.floatingPl()))
                .put(22, Accounts.money(a.cash))
                .put(23, Accounts.money(total))
                .put(24, Accounts.money(available))
                .put(25, Accounts.money(a.frozen))
                .put(46, Accounts.money(margin))
                .put(53, total == 0 ? "0.0%" : String.format(Locale.ROOT, "%.1f%%", margin / total * 100));
    }

    static Rows positions(Accounts.Account a) {
        Rows rows = new Rows();
        for (Accounts.Position p : a.positions.values()) {
            Market.Instrument i = p.instrument();
            if (i == null || !i.isOption()) {
                continue;
            }
            double last = p.lastPrice();
            double u = i.underlyingInstrument().lastPrice();
            double exercise = Math.max(i.call ? u - i.strike : i.strike - u, 0) * i.multiplier * p.quantity;
            rows.row()
                    .put(5, a.shareholder(1))
                    .put(7, 1)
                    .put(20, i.code)
                    .put(22, i.name)
                    .put(23, i.call ? "认购" : "认沽")
                    .put(24, i.call ? "认购" : "认沽")
                    .put(26, p.direction)
                    .put(27, i.underlying)
                    .put(28, 0)
                    .put(29, "0.00")
                    .put(31, p.available)
                    .put(32, p.quantity)
                    .put(33, i.multiplier)
                    .put(34, p.quantity)
                    .put(35, Accounts.price(p.cost, 4))
                    .put(36, Accounts.money(p.pl()))
                    .put(37, Accounts.money(p.margin()))
                    .put(38, i.expiry.format(Accounts.DATE))
                    .put(39, i.call ? "认购期权" : "认沽期权")
                    .put(40, Accounts.price(p.cost, 4))
                    .put(41, Accounts.price(last, 4))
                    .put(48, Accounts.price(p.cost, 4))
                    .put(50, Accounts.price(last, 4))
                    .put(52, Accounts.price((last - p.cost) * (p.direction == 1 ? -1 : 1), 4))
                    .put(54, "0.00")
                    .put(55, Accounts.money(p.direction == 0 ? exercise : 0));
        }
        return rows;
    }

    /** [146,254]: label and value pairs in 20/21, 22/23, 24/25. */
    static Rows fundDetails(Accounts.Account a) {
        return new Rows().row()
                .put(20, "资金余额").put(21, Accounts.money(a.cash))
                .put(22, "已用保证金").put(23, Accounts.money(a.margin()))
                .put(24, "浮动盈亏").put(25, Accounts.money(a.floatingPl()));
    }
}

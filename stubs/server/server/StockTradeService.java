/*
 * Part of the trade stand-ins (see StandIn.java): the stock trade server (qlmobile.cfg [GpIp],
 * port 20013), which TradeSocketClient (QlMobileApp.mTradegpNet) talks to. Besides what
 * TradeService shares: funds [146,2], positions [146,10], orders [146,5], cancelable orders
 * [146,7], deals [146,3] (today's, or by the date range in 31/32), code check [146,19], password
 * change [146,25], maximum quantity [146,26], order [146,27] and cancel [146,28]. Field numbers
 * are those of trade_server.ini's tra_* sections.
 */
package server;

import java.io.IOException;
import java.util.Locale;

public class StockTradeService extends TradeService {

    public static final int PORT = 20013;

    @Override
    protected String kind() {
        return "stock";
    }

    @Override
    protected void answer(Call call) throws IOException {
        Accounts.Account a = call.account;
        if (call.main() != 146) {
            call.error("不支持的请求");
            return;
        }
        switch (call.child()) {
            case 2:
                call.reply(funds(a));
                break;
            case 10:
                call.reply(positions(a, call.text(8)));
                break;
            case 5:
                call.reply(orders(a, call, false));
                break;
            case 7:
                call.reply(orders(a, call, true));
                break;
            case 3:
                call.reply(deals(a, call));
                break;
            case 19:
                checkCode(call);
                break;
            case 25:
                changePassword(call, a);
                break;
            case 26:
                maxQuantity(call, a);
                break;
            case 27:
                order(call, a);
                break;
            case 28:
                cancel(call, a);
                break;
            default:
                if (!Banks.answer(call, a)) {
                    call.error("不支持的请求[146," + call.child() + "]");
                }
        }
    }

    static Rows funds(Accounts.Account a) {
        double value = a.marketValue();
        double pl = a.floatingPl();
        double cost = a.costValue();
        return new Rows().row()
                .put(1, a.id)
                .put(15, "人民币")
                .put(20, Accounts.money(a.available()))
                .put(21, Accounts.money(a.cash))
                .put(22, Accounts.money(a.available()))
                .put(23, Accounts.money(a.cash + value))
                .put(24, Accounts.money(value))
                .put(25, Accounts.money(pl))
                .put(26, cost == 0 ? "0.00%" : String.format(Locale.ROOT, "%.2f%%", pl / cost * 100));
    }

    static Rows positions(Accounts.Account a, String onlyCode) {
        Rows rows = new Rows();
        for (Accounts.Position p : a.positions.values()) {
            if (onlyCode != null && !onlyCode.trim().isEmpty() && !onlyCode.trim().equals(p.code)) {
                continue;
            }
            double last = p.lastPrice();
            double pl = p.quantity * (last - p.cost);
            rows.row()
                    .put(1, a.id)
                    .put(5, a.shareholder(p.market))
                    .put(7, p.market)
                    .put(8, p.code)
                    .put(9, p.name())
                    .put(23, a.shareholder(p.market))
                    .put(30, Accounts.money(p.quantity * last))
                    .put(31, Accounts.priceOf(p.code, p.market, last))
                    .put(32, p.quantity)
                    .put(33, p.available)
                    .put(34, Accounts.price(p.cost, 3))
                    .put(35, p.cost == 0 ? "0.00%" : String.format(Locale.ROOT, "%.2f%%", (last / p.cost - 1) * 100))
                    .put(36, Accounts.money(pl));
        }
        return rows;
    }

    /** "20240105" from "2024/01/05", "2024-01-05" or "2024年01月05日"; "" when none given. */
    static String day(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : "";
    }

    /** Whether date lies in the request's range (31/32), or is today when no range is given. */
    static boolean inRange(Call call, String date, boolean today) {
        String from = day(call.text(31));
        String to = day(call.text(32));
        if (from.isEmpty() || to.isEmpty()) {
            return today;
        }
        return date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }

    static Rows orders(Accounts.Account a, Call call, boolean openOnly) {
        Rows rows = new Rows();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Accounts.Order o = a.orders.get(i);
            if (openOnly ? !o.isOpen() : !inRange(call, o.date, o.isToday())) {
                continue;
            }
            rows.row()
                    .put(5, o.shareholder)
                    .put(7, o.market)
                    .put(8, o.code)
                    .put(9, Accounts.nameOf(o.code, o.market))
                    .put(10, o.no)
                    .put(17, o.date)
                    .put(21, o.sideText())
                    .put(22, String.valueOf(o.filled))
                    .put(35, o.date)
                    .put(36, o.time)
                    .put(38, String.valueOf(o.quantity))
                    .put(39, Accounts.priceOf(o.code, o.market, o.price))
                    .put(41, o.status)
                    .put(42, String.valueOf("已撤".equals(o.status) ? o.quantity - o.filled : 0))
                    .put(43, Accounts.priceOf(o.code, o.market, o.fillPrice))
                    .put(46, Accounts.money(o.fillPrice * o.filled));
        }
        return rows;
    }

    static Rows deals(Accounts.Account a, Call call) {
        Rows rows = new Rows();
        for (int i = a.deals.size() - 1; i >= 0; i--) {
            Accounts.Deal d = a.deals.get(i);
            if (!inRange(call, d.date, d.isToday())) {
                continue;
            }
            Accounts.Order o = d.order;
            rows.row()
                    .put(5, o.shareholder)
                    .put(7, o.market)
                    .put(8, o.code)
                    .put(9, Accounts.nameOf(o.code, o.market))
                    .put(10, o.no)
                    .put(17, d.date)
                    .put(21, o.sideText())
                    .put(22, String.valueOf(d.quantity))
                    .put(23, Accounts.priceOf(o.code, o.market, d.price))
                    .put(24, Accounts.money(d.price * d.quantity))
                    .put(25, d.time)
                    .put(42, String.valueOf(d.quantity))
                    .put(43, Accounts.priceOf(o.code, o.market, d.price))
                    .put(46, Accounts.money(d.price * d.quantity))
                    .put(69, d.no);
        }
        return rows;
    }

    /** [146,19]: the code (8) in the market (7) the order screen chose, checked. */
    private void checkCode(Call call) throws IOException {
        String code = call.text(8).trim();
        Market.Instrument instrument = Market.get().find(code, call.number(7));
        if (instrument == null) {
            instrument = Market.get().find(code);
        }
        if (instrument == null) {
            call.error("证券代码不存在");
            return;
        }
        call.reply(new Rows().row().put(8, instrument.code).put(7, instrument.market)
                .put(9, instrument.name).put(20, 0).put(19, ""));
    }

    static void changePassword(Call call, Accounts.Account a) throws IOException {
        String old = call.text(20);
        String fresh = call.text(21);
        if (fresh.isEmpty()) {
            call.error("新密码不能为空");
            return;
        }
        // modifyType 4 changes the token (认证口令); the others change the trade password
        if (call.number(22) != 4) {
            if (!a.password.equals(old)) {
                call.error("原密码错误");
                return;
            }
            a.password = fresh;
        }
        a.pwdFlag = "0";
        call.reply(new Rows().row().put(1, a.id).put(19, "密码修改成功"));
    }

    private void maxQuantity(Call call, Accounts.Account a) throws IOException {
        String code = call.text(8).trim();
        int market = call.number(7);
        Market.Instrument instrument = Market.get().find(code, market);
        if (instrument == null) {
            call.error("证券代码不存在");
            return;
        }
        double price = parse(call.text(20));
        int side = call.number(21);
        int max = a.maxQuantity(instrument.code, instrument.market, side, price);
        call.reply(new Rows().row().put(23, max).put(8, instrument.code));
    }

    private void order(Call call, Accounts.Account a) throws IOException {
        String code = call.text(8).trim();
        int market = call.number(7);
        Market.Instrument instrument = Market.get().find(code, market);
        if (instrument == null) {
            instrument = Market.get().find(code);
        }
        if (instrument == null) {
            call.error("证券代码不存在");
            return;
        }
        try {
            Accounts.Order o = a.order(instrument.code, instrument.market, call.number(21),
                    parse(call.text(20)), call.number(23), call.text(22).trim());
            call.reply(new Rows().row().put(10, o.no)
                    .put(19, "委托已提交，委托编号：" + o.no + ("已成".equals(o.status) ? "，已成交" : "")));
        } catch (IllegalArgumentException e) {
            call.error(e.getMessage());
        }
    }

    private void cancel(Call call, Accounts.Account a) throws IOException {
        try {
            Accounts.Order o = a.cancel(call.text(10).trim());
            call.reply(new Rows().row().put(10, o.no).put(19, "撤单成功"));
        } catch (IllegalArgumentException e) {
            call.error(e.getMessage());
        }
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

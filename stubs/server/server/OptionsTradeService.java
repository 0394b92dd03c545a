/*
 * Part of the trade stand-ins (see StandIn.java): the options trade server (qlmobile.cfg [QqIp],
 * port 20012), which TradeConnection (QlMobileApp.mTradeqqNet) talks to. Key exchange, login,
 * heartbeat and SMS requests come from TradeService; the password change [146,25] works as on
 * the stock server. Funds and risk [146,217] (and [146,221]), positions [146,218], the fund
 * details [146,254], contract facts [146,252], the most lots [146,212], orders [146,213], today's
 * trades [146,224], orders by date range [146,225], and on main 16 (wide keys) today's orders
 * [16,10], the cancelable ones [16,11] and the cancel [16,4]: from the account's state
 * (Accounts) at the market's prices; field numbers as trade_server.ini's opt_* and f_* sections
 * name them.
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
        // the exercise kind of [146,212]/[146,213] is Exercises'
        if (Exercises.answer(call, a)) {
            return;
        }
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
                case 252:
                    contract(call);
                    return;
                case 212:
                    // a covered write (sell, 23 = 1) takes as many lots as the locked shares cover
                    call.reply(new Rows().row().put(20, call.text(20))
                            .put(27, String.valueOf(call.number(21) == 2 && call.number(23) == 1
                                    ? Locks.coverable(a, call.text(20).trim())
                                    : a.maxLots(call.text(20).trim(), call.number(21),
                                    StockTradeService.parse(call.text(25))))));
                    return;
                case 213:
                    order(call, a);
                    return;
                case 224:
                    call.reply(trades(a, call, true));
                    return;
                case 225:
                    call.reply(orders(a, call));
                    return;
                case 237:
                    call.reply(orders(a, call, true));
                    return;
                case 73:
                    // the rise/fall product's two notes (the broker's texts, shown as they come)
                    call.reply(new Rows().row().put(20, "看涨买入认购、看跌买入认沽，均为买入开仓")
                            .put(21, "超过单笔上限的手数按拆单设置分笔委托"));
                    return;
                default:
                    break;
            }
        }
        if (call.main() == 16) {
            switch (call.child()) {
                case 10:
                    call.replyPacket(Exercises.orders(orderPacket(a, false), a, false));
                    return;
                case 11:
                    call.replyPacket(Exercises.orders(orderPacket(a, true), a, true));
                    return;
                case 4:
                    if (!Exercises.cancel(call, a)) {
                        cancel(call, a);
                    }
                    return;
                default:
                    break;
            }
        }
        if (Exercises.answer(call, a) || Locks.answer(call, a) || Banks.answer(call, a)
                || Combinations.answer(call, a)) {
            return;
        }
        call.error("不支持的请求[" + call.main() + "," + call.child() + "]");
    }

    static Rows funds(Accounts.Account a) {
        // combinations (Combinations) hold less margin than their legs apart
        double margin = a.margin() - Combinations.relief(a);
        double total = a.cash + a.marketValue();
        double available = a.available() - margin;
        return new Rows().row()
                .put(1, a.id)
                .put(20, Accounts.money(Math.max(available, 0)))
                .put(21, Accounts.money(optionsPl(a)))
                .put(22, Accounts.money(a.cash))
                .put(23, Accounts.money(total))
                .put(24, Accounts.money(available))
                .put(25, Accounts.money(a.frozen))
                .put(46, Accounts.money(margin))
                .put(53, total == 0 ? "0.0%" : String.format(Locale.ROOT, "%.1f%%", margin / total * 100));
    }

    /** Floating P/L of the option positions (the shares held for covered writes left out). */
    static double optionsPl(Accounts.Account a) {
        double pl = 0;
        for (Accounts.Position p : a.positions.values()) {
            Market.Instrument i = p.instrument();
            if (i != null && i.isOption()) {
                pl += p.pl();
            }
        }
        return pl;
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
            rows.row()
                    .put(5, a.shareholder(1))
                    .put(7, 1)
                    .put(20, i.code)
                    .put(22, i.name)
                    .put(23, i.call ? "C" : "P")
                    .put(24, i.call ? "认购" : "认沽")
                    .put(26, p.direction == 0 ? 0 : 1)
                    .put(27, i.underlying)
                    .put(28, p.direction == 2 ? 1 : 0)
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
                    .put(52, Accounts.price((last - p.cost) * (p.direction == 0 ? 1 : -1), 4))
                    .put(54, "0.00")
                    .put(55, Accounts.money(Exercises.exerciseProfit(i.call, p.direction, i.strike, u, p.cost, p.quantity, i.multiplier)));
        }
        return rows;
    }

    /** [146,254]: label and value pairs in 20/21, 22/23, 24/25. */
    static Rows fundDetails(Accounts.Account a) {
        return new Rows().row()
                .put(20, "资金余额").put(21, Accounts.money(a.cash))
                .put(22, "已用保证金").put(23, Accounts.money(a.margin()))
                .put(24, "浮动盈亏").put(25, Accounts.money(optionsPl(a)));
    }

    /** [146,252]: the contract's strike (27), margin a lot (42), adjust flag (36), expiry (41), underlying (28). */
    private void contract(Call call) throws IOException {
        Market.Instrument i = Market.get().find(call.text(20).trim(), Market.SH_OPTION);
        if (i == null) {
            // no contract chosen yet (the order page asks before one is): nothing to tell
            call.reply(new Rows());
            return;
        }
        double margin = call.account.marginPerLot(i);
        call.reply(new Rows().row().put(20, i.code).put(27, Accounts.price(i.strike, 3)).put(36, 0)
                .put(41, i.expiry.format(Accounts.DATE)).put(28, i.underlying).put(29, i.underlyingInstrument().name).put(30, i.multiplier)
                .put(42, Accounts.money(margin)));
    }

    /**
     * [146,213]: 20 contract, 21 side, 22 open/close, 23 covered, 25 price, 28 lots, 26 price type,
     * 30 FOK. Price types as the order page sends them: 1 limit, 2 own best, 3 up limit, 4 down
     * limit (each with its price in 25), 5 limit FOK; 6-8 and 20-24 market kinds (no price), which
     * fill at the market's price. A FOK order that does not fill at once is cancelled.
     */
    private void order(Call call, Accounts.Account a) throws IOException {
        int openClose = call.number(22);
        if (openClose != 1 && openClose != 2) {
            call.error("不支持的委托类别");
            return;
        }
        // a covered write (sell to open, 23 = 1) needs locked shares of the underlying (Locks)
        if (openClose == 1 && call.number(21) == 2 && call.number(23) == 1
                && !Locks.covers(a, call.text(20).trim(), call.number(28))) {
            call.error("可用锁定股份不足");
            return;
        }
        int priceType = call.number(26);
        boolean limit = priceType <= 5;
        try {
            Accounts.Order o = a.optionOrder(call.text(20).trim(), call.number(21), openClose,
                    call.number(23) == 1, StockTradeService.parse(call.text(25)), call.number(28),
                    limit ? "0" : String.valueOf(priceType));
            if ((priceType == 5 || call.number(30) == 1) && o.isOpen()) {
                a.cancel(o.no);
            }
            call.reply(new Rows().row().put(29, o.no).put(19, "委托成功"));
        } catch (IllegalArgumentException e) {
            call.error(e.getMessage());
        }
    }

    /** An order on an option contract (the ones seeded as held carry no open/close flag). */
    private static boolean isOption(Accounts.Order o) {
        return o.market == Market.SH_OPTION;
    }

    /** The date range of a query (35/36, 66/67 or 229/230): from and to, empty when none. */
    private static String[] range(Call call) {
        for (int key : new int[] {35, 66, 229}) {
            String from = StockTradeService.day(call.text(key));
            String to = StockTradeService.day(call.text(key + 1));
            if (!from.isEmpty() && !to.isEmpty()) {
                return new String[] {from, to};
            }
        }
        return new String[] {"", ""};
    }

    /**
     * [146,224] today's trades, or those in the request's date range (the history query sends
     * one): 20 code, 21 name, 22 side, 23 open/close, 24-29.
     */
    static Rows trades(Accounts.Account a, Call call, boolean today) {
        String[] range = range(call);
        Rows rows = new Rows();
        for (int k = a.deals.size() - 1; k >= 0; k--) {
            Accounts.Deal d = a.deals.get(k);
            boolean in = range[0].isEmpty() ? !today || d.isToday()
                    : d.date.compareTo(range[0]) >= 0 && d.date.compareTo(range[1]) <= 0;
            if (!isOption(d.order) || !in) {
                continue;
            }
            rows.row().put(20, d.order.code).put(21, Accounts.nameOf(d.order.code, d.order.market))
                    .put(22, d.order.sideText()).put(23, d.order.openCloseText())
                    .put(24, Accounts.price(d.price, 4)).put(25, String.valueOf(d.quantity))
                    .put(26, d.time).put(27, d.no).put(28, "成交").put(29, d.date);
        }
        return rows;
    }

    /** [146,225] orders in the date range 35/36 (or 66/67); today's when none is given. */
    static Rows orders(Accounts.Account a, Call call) {
        return orders(a, call, false);
    }

    /**
     * The orders of [146,225]; rightsOnly for [146,237] (权益已委托): today's orders on the
     * rights (权利) side, buys to open and sells to close.
     */
    static Rows orders(Accounts.Account a, Call call, boolean rightsOnly) {
        String[] range = range(call);
        String from = range[0];
        String to = range[1];
        Rows rows = new Rows();
        for (int k = a.orders.size() - 1; k >= 0; k--) {
            Accounts.Order o = a.orders.get(k);
            boolean in = from.isEmpty() || to.isEmpty() ? o.isToday()
                    : o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0;
            if (rightsOnly && (o.side == 1) != (o.openClose != 2)) {
                continue;
            }
            if (!isOption(o) || !in) {
                continue;
            }
            rows.row().put(20, o.code).put(21, Accounts.nameOf(o.code, o.market)).put(22, o.sideText())
                    .put(23, o.openCloseText()).put(24, Accounts.price(o.price, 4))
                    .put(25, String.valueOf(o.quantity)).put(26, o.time).put(27, o.no).put(28, o.status)
                    .put(29, o.date);
        }
        return rows;
    }

    /** [16,10] / [16,11]: today's option orders, or the open ones, in the wide keys of f_10 / f_11. */
    static Rows orderPacket(Accounts.Account a, boolean openOnly) {
        Rows rows = new Rows();
        for (int k = a.orders.size() - 1; k >= 0; k--) {
            Accounts.Order o = a.orders.get(k);
            if (!isOption(o) || !o.isToday() || (openOnly && !o.isOpen())) {
                continue;
            }
            rows.row().put(737, Accounts.nameOf(o.code, o.market)).put(736, o.code)
                    .put(238, o.time.replace(":", "")).put(183, o.sideText()).put(219, o.openCloseText())
                    .put(185, Accounts.price(o.price, 4)).put(220, Accounts.price(o.price, 4))
                    .put(360, String.valueOf(o.quantity)).put(361, String.valueOf(o.filled))
                    .put(242, o.status).put(193, o.no).put(22, o.no).put(1833, o.no)
                    .put(190, o.shareholder).put(237, "").put(241, "").put(715, o.side == 1 ? "B" : "S")
                    .put(757, 0).put(1534, "1").put(1694, "").put(5, o.shareholder).put(7, 1);
        }
        return rows;
    }

    /** [16,4]: cancels order 22, or every open option order when 22 is empty. */
    private void cancel(Call call, Accounts.Account a) throws IOException {
        String no = call.text(22).trim();
        try {
            Rows reply = new Rows();
            if (no.isEmpty()) {
                for (Accounts.Order o : a.orders) {
                    if (isOption(o) && o.isOpen()) {
                        a.cancel(o.no);
                        reply.row().put(193, o.no).put(242, "已撤");
                    }
                }
                if (reply.size() == 0) {
                    call.error("没有可撤的委托");
                    return;
                }
            } else {
                reply.row().put(193, a.cancel(no).no).put(242, "已撤");
            }
            call.replyPacket(reply);
        } catch (IllegalArgumentException e) {
            call.error(e.getMessage());
        }
    }
}

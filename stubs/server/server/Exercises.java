/*
 * Part of the trade stand-ins (see StandIn.java): exercise [146,226/238/240, 212/213 exercise kind], automatic exercise [146,21/22/231/232], answered from the account's state.
 *
 * An exercise order is [146,213] (and its most lots [146,212]) with the exercise kind in 21
 * (EXERCISE, as ExerciseFragment sends it): it takes the lots from the held position's available
 * ones and stays open until cancelled; today's orders [16,10], the cancelable ones [16,11] and the
 * cancel [16,4] show and take it beside the trade orders. Assignments fall on the written
 * positions that are in the money on their exercise date. The exercise profit of a held position
 * is worked out from the market as the app's own rule does: the intrinsic value at the
 * underlying's last price less the cost, times lots and contract unit.
 */
package server;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Exercises {

    /** The exercise kind in key 21 of [146,212]/[146,213]. */
    static final int EXERCISE = 39;

    /** Per account: exercise orders, signed auto-exercise protocols (markets), settings by contract. */
    private static final class State {
        final List<Accounts.Order> exercises = new ArrayList<>();
        final Set<Integer> signed = new HashSet<>();
        final Map<String, Setting> settings = new LinkedHashMap<>();
    }

    /** An automatic exercise setting: way 1 all available lots, 2 the given lots; type 1 least profit, 2 least ratio. */
    private static final class Setting {
        String code;
        String shareholder;
        int market;
        int way;
        int type;
        String value;
        String quantity;
        String kind;
    }

    private static final Map<Accounts.Account, State> STATES = new HashMap<>();

    private Exercises() {
    }

    private static synchronized State state(Accounts.Account a) {
        return STATES.computeIfAbsent(a, k -> new State());
    }

    /** Answers the call when it is one of these requests; false otherwise. */
    static boolean answer(TradeService.Call call, Accounts.Account a) throws IOException {
        if (call.main() != 146) {
            return false;
        }
        switch (call.child()) {
            case 212:
                if (call.number(21) != EXERCISE) {
                    return false;
                }
                Accounts.Position held = held(a, call.text(20).trim());
                call.reply(new Rows().row().put(20, call.text(20)).put(27, String.valueOf(held == null ? 0 : held.available)));
                return true;
            case 213:
                if (call.number(21) != EXERCISE) {
                    return false;
                }
                exercise(call, a);
                return true;
            case 226:
                call.reply(positions(a));
                return true;
            case 238:
                call.reply(assignments(a, "", ""));
                return true;
            case 240:
                call.reply(assignments(a, StockTradeService.day(call.text(66)), StockTradeService.day(call.text(67))));
                return true;
            case 21:
                call.reply(protocols(a));
                return true;
            case 22:
                synchronized (a) {
                    state(a).signed.add(call.number(7));
                }
                call.reply(new Rows().row().put(7, call.number(7)).put(19, "自动行权协议签署成功"));
                return true;
            case 231:
                setting(call, a);
                return true;
            case 232:
                call.reply(settings(a));
                return true;
            default:
                return false;
        }
    }

    private static Accounts.Position held(Accounts.Account a, String code) {
        return a.positions.get(Market.SH_OPTION + ":" + code);
    }

    /**
     * Exercise profit of a position as the app works it out (BaseQueryFragment.calcProfit): the
     * intrinsic value at the underlying's price less the cost for the holder, the other way for
     * the writer, times lots and contract unit.
     */
    static double exerciseProfit(boolean call, int direction, double strike, double underlying, double cost,
                                 int lots, int unit) {
        double intrinsic = Math.max(call ? underlying - strike : strike - underlying, 0);
        double each = direction == 0 ? intrinsic - Math.abs(cost) : -intrinsic + Math.abs(cost);
        return each * lots * unit;
    }

    /** [146,226] the held option positions that can be exercised, with their exercise profit (55). */
    static Rows positions(Accounts.Account a) {
        Rows rows = new Rows();
        synchronized (a) {
            for (Accounts.Position p : a.positions.values()) {
                Market.Instrument i = p.instrument();
                if (i == null || !i.isOption() || p.direction != 0) {
                    continue;
                }
                double u = i.underlyingInstrument().lastPrice();
                rows.row()
                        .put(5, a.shareholder(1))
                        .put(7, 1)
                        .put(20, i.code)
                        .put(22, i.name)
                        .put(23, i.call ? "C" : "P")
                        .put(24, i.call ? "认购行权" : "认沽行权")
                        .put(26, p.direction)
                        .put(27, i.underlying)
                        .put(31, p.available)
                        .put(32, p.quantity)
                        .put(36, Accounts.money(p.pl()))
                        .put(40, Accounts.price(p.cost, 4))
                        .put(48, Accounts.price(p.cost, 4))
                        .put(50, Accounts.price(i.strike, 3))
                        .put(53, i.expiry.format(Accounts.DATE))
                        .put(55, Accounts.money(exerciseProfit(i.call, 0, i.strike, u, p.cost, p.quantity, i.multiplier)));
            }
        }
        return rows;
    }

    /** [146,213] exercise kind: 20 contract, 28 lots; takes the lots from the available ones. */
    private static void exercise(TradeService.Call call, Accounts.Account a) throws IOException {
        String code = call.text(20).trim();
        int lots = call.number(28);
        Accounts.Order o;
        synchronized (a) {
            Market.Instrument i = Market.get().find(code, Market.SH_OPTION);
            Accounts.Position p = held(a, code);
            if (i == null) {
                call.error("合约代码不存在");
                return;
            }
            if (lots <= 0) {
                call.error("行权数量必须大于0");
                return;
            }
            if (p == null || p.available < lots) {
                call.error("可行权数量不足");
                return;
            }
            p.available -= lots;
            o = new Accounts.Order(Accounts.get().nextNo(), code, Market.SH_OPTION, EXERCISE, i.strike, lots, "0");
            o.shareholder = a.shareholder(1);
            state(a).exercises.add(o);
        }
        call.reply(new Rows().row().put(29, o.no).put(19, "行权委托成功"));
    }

    /** Adds the exercise orders of today (open ones only when openOnly) to [16,10]/[16,11]'s rows. */
    static Rows orders(Rows rows, Accounts.Account a, boolean openOnly) {
        synchronized (a) {
            List<Accounts.Order> list = state(a).exercises;
            for (int k = list.size() - 1; k >= 0; k--) {
                Accounts.Order o = list.get(k);
                if (!o.isToday() || (openOnly && !o.isOpen())) {
                    continue;
                }
                rows.row().put(737, Accounts.nameOf(o.code, o.market)).put(736, o.code)
                        .put(238, o.time.replace(":", "")).put(183, "行权").put(219, "")
                        .put(185, Accounts.price(o.price, 3)).put(220, Accounts.price(o.price, 3))
                        .put(360, String.valueOf(o.quantity)).put(361, "0")
                        .put(242, o.status).put(193, o.no).put(22, o.no).put(1833, o.no)
                        .put(190, o.shareholder).put(237, "").put(241, "").put(715, "E")
                        .put(757, 0).put(1534, "1").put(1694, "").put(5, o.shareholder).put(7, 1);
            }
        }
        return rows;
    }

    /** [16,4] of an exercise order number (22): cancels it and gives its lots back; false for other numbers. */
    static boolean cancel(TradeService.Call call, Accounts.Account a) throws IOException {
        String no = call.text(22).trim();
        Accounts.Order found = null;
        synchronized (a) {
            for (Accounts.Order o : state(a).exercises) {
                if (o.no.equals(no)) {
                    found = o;
                }
            }
            if (found == null) {
                return false;
            }
            if (!found.isOpen()) {
                call.error("该委托已" + found.status.substring(1) + "，不能撤单");
                return true;
            }
            Accounts.Position p = held(a, found.code);
            if (p != null) {
                p.available += found.quantity;
            }
            found.status = "已撤";
        }
        call.replyPacket(new Rows().row().put(193, found.no).put(242, "已撤"));
        return true;
    }

    /**
     * [146,238] today's assignments, or [146,240] those whose exercise date lies in from..to: the
     * written positions in the money at the underlying's price on their exercise date.
     */
    static Rows assignments(Accounts.Account a, String from, String to) {
        String today = LocalDate.now().format(Accounts.DATE);
        boolean range = !from.isEmpty() && !to.isEmpty();
        Rows rows = new Rows();
        synchronized (a) {
            for (Accounts.Position p : a.positions.values()) {
                Market.Instrument i = p.instrument();
                if (i == null || !i.isOption() || p.direction == 0) {
                    continue;
                }
                String date = i.expiry.format(Accounts.DATE);
                boolean in = range ? date.compareTo(from) >= 0 && date.compareTo(to) <= 0 && date.compareTo(today) <= 0
                        : date.equals(today);
                double u = i.underlyingInstrument().lastPrice();
                if (!in || (i.call ? u - i.strike : i.strike - u) <= 0) {
                    continue;
                }
                rows.row().put(5, a.shareholder(1)).put(7, 1).put(20, i.code).put(21, i.name)
                        .put(22, i.code + date).put(23, String.valueOf(p.quantity)).put(24, Accounts.price(i.strike, 3))
                        .put(25, date).put(26, i.call ? "认购义务" : "认沽义务").put(27, i.underlying)
                        .put(28, Accounts.money(i.strike * i.multiplier * p.quantity));
            }
        }
        return rows;
    }

    /** [146,21] the auto-exercise protocol of each market (26: 1 signed). */
    private static Rows protocols(Accounts.Account a) {
        Rows rows = new Rows();
        synchronized (a) {
            for (int market = 1; market <= 2; market++) {
                rows.row().put(7, market).put(5, a.shareholder(market))
                        .put(26, state(a).signed.contains(market) ? 1 : 0);
            }
        }
        return rows;
    }

    /**
     * [146,231] sets (24 = 1) or deletes (24 = 0 or 2) the automatic exercise of contract 20 (or,
     * without one, the setting of kind 28 with type 22 and value 23): 30 way, 22 type, 23 value,
     * 25 lots.
     */
    private static void setting(TradeService.Call call, Accounts.Account a) throws IOException {
        int operation = call.number(24);
        String code = call.text(20).trim();
        synchronized (a) {
            State s = state(a);
            if (operation != 1) {
                Setting found = s.settings.get(code);
                if (found == null) {
                    for (Setting t : s.settings.values()) {
                        if (t.kind.equals(call.text(28).trim()) && t.type == call.number(22)
                                && t.value.equals(call.text(23).trim())) {
                            found = t;
                            break;
                        }
                    }
                }
                if (found == null) {
                    call.error("没有该合约的自动行权设置");
                    return;
                }
                s.settings.remove(found.code);
                call.reply(new Rows().row().put(19, "自动行权设置已删除"));
                return;
            }
            int market = call.number(7);
            if (!s.signed.contains(market)) {
                call.error("未签署自动行权协议");
                return;
            }
            Accounts.Position p = held(a, code);
            if (p == null) {
                call.error("没有该合约的权利仓持仓");
                return;
            }
            if (StockTradeService.parse(call.text(23)) <= 0) {
                call.error("策略值必须大于0");
                return;
            }
            int way = call.number(30);
            int lots = call.number(25);
            if (way == 2 && (lots <= 0 || lots > p.quantity)) {
                call.error("协议数量必须在1到" + p.quantity + "之间");
                return;
            }
            Setting t = new Setting();
            t.code = code;
            t.shareholder = a.shareholder(market);
            t.market = market;
            t.way = way;
            t.type = call.number(22);
            t.value = call.text(23).trim();
            t.quantity = way == 2 ? String.valueOf(lots) : "";
            t.kind = call.text(28).trim();
            s.settings.put(code, t);
        }
        call.reply(new Rows().row().put(19, "自动行权设置成功"));
    }

    /** [146,232] the automatic exercise settings, in the keys of opt_协议行权. */
    private static Rows settings(Accounts.Account a) {
        Rows rows = new Rows();
        synchronized (a) {
            for (Setting t : state(a).settings.values()) {
                Market.Instrument i = Market.get().find(t.code, Market.SH_OPTION);
                rows.row().put(20, t.code).put(21, i == null ? t.code : i.name).put(5, t.shareholder).put(7, t.market)
                        .put(22, t.type).put(33, String.valueOf(t.type)).put(23, t.value).put(25, "有效")
                        .put(28, t.kind).put(29, t.way).put(30, t.way).put(37, t.quantity)
                        .put(36, i == null ? "" : i.call ? "认购" : "认沽");
            }
        }
        return rows;
    }
}

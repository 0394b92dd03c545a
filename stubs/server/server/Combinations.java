/*
 * Part of the trade stand-ins (see StandIn.java): combination margin: pairings, combine and split [16,112/113/114], answered from the account's state.
 * Wide keys (as CombinationFragment, SeparateFragment and trade_server.ini opt_组合持仓 use them):
 * 1695 strategy code (also in a split, which takes the lots from that strategy's combinations, as
 * SeparateDialog hands on no more than the code and the lots), 219 45 combine / 46 split, 1697 and
 * 1698 the first leg's contract and direction (0 held, 1 written), 1699 and 1700 the second
 * leg's, 360 the lots; replies 825 the lots that can be combined, 193 the order number, and the
 * combination rows 397 strategy name, 1695 strategy code, 1696 lots, 1697 margin held, 1699 time.
 * Combined legs leave the positions' available lots until split; the margin a combination saves
 * comes off the account's margin in the funds (relief).
 */
package server;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Combinations {

    /** The strategies: code and name (as the app's group_deposit_type arrays). */
    static final String[][] STRATEGIES = {{"CNSJC", "认购牛市价差"}, {"CXSJC", "认购熊市价差"},
            {"PNSJC", "认沽牛市价差"}, {"PXSJC", "认沽熊市价差"}, {"KS", "跨式空头"}, {"KKS", "宽跨式空头"},
            {"ZBD", "转备兑"}};

    /** The combinations of each account. */
    private static final Map<Accounts.Account, List<Combination>> HELD = new ConcurrentHashMap<>();

    /** One combination: a strategy over one or two option legs, so many lots. */
    static final class Combination {
        final String no;
        final String strategy;
        /** the leg held (direction 0) or null, and the written legs */
        final Market.Instrument held;
        final Market.Instrument written;
        final Market.Instrument written2;
        int lots;
        final String time = LocalTime.now().format(Accounts.TIME);

        Combination(String no, String strategy, Market.Instrument held, Market.Instrument written,
                    Market.Instrument written2) {
            this.no = no;
            this.strategy = strategy;
            this.held = held;
            this.written = written;
            this.written2 = written2;
        }

        /** The legs' positions (null where none is held): held first, then the written ones. */
        List<Accounts.Position> legs(Accounts.Account a) {
            List<Accounts.Position> legs = new ArrayList<>();
            if (held != null) {
                legs.add(a.positions.get(held.market + ":" + held.code));
            }
            legs.add(a.positions.get(written.market + ":" + written.code + ":1"));
            if (written2 != null) {
                legs.add(a.positions.get(written2.market + ":" + written2.code + ":1"));
            }
            return legs;
        }
    }

    private Combinations() {
    }

    /** Answers the call when it is one of these requests; false otherwise. */
    static boolean answer(TradeService.Call call, Accounts.Account a) throws IOException {
        if (call.main() != 16 || (call.child() != 112 && call.child() != 113 && call.child() != 114)) {
            return false;
        }
        try {
            if (call.child() == 114) {
                call.replyPacket(list(a, call.text(1695).trim()));
            } else if (call.child() == 113 && call.number(219) == 46) {
                int lots = call.number(360) > 0 ? call.number(360) : call.number(1696);
                call.replyPacket(new Rows().row().put(193, split(a, call.text(1695).trim(), lots)));
            } else {
                Combination c = pairing(call.text(1695).trim(), call.text(1697).trim(), call.number(1698),
                        call.text(1699).trim(), call.number(1700));
                if (call.child() == 112) {
                    call.replyPacket(new Rows().row().put(825, String.valueOf(combinable(a, c))));
                } else {
                    call.replyPacket(new Rows().row().put(193, combine(a, c, call.number(360))));
                }
            }
        } catch (IllegalArgumentException e) {
            call.error(e.getMessage());
        }
        return true;
    }

    static String name(String strategy) {
        for (String[] s : STRATEGIES) {
            if (s[0].equals(strategy)) {
                return s[1];
            }
        }
        throw new IllegalArgumentException("不支持的组合策略");
    }

    /**
     * The combination strategy over these legs, checked as the exchange does: one underlying,
     * expiry and unit; spreads a held and a written leg of one kind (bull call: the held strike
     * lower; bear call: higher; bull put: lower; bear put: higher); straddles a written call and
     * put at one strike, strangles the call's strike above the put's; ZBD one written call.
     */
    static Combination pairing(String strategy, String first, int firstDirection, String second,
                               int secondDirection) {
        name(strategy);
        Market.Instrument a = Market.get().find(first, Market.SH_OPTION);
        Market.Instrument b = second.isEmpty() ? null : Market.get().find(second, Market.SH_OPTION);
        if (a == null || (b == null && !second.isEmpty())) {
            throw new IllegalArgumentException("合约代码不存在");
        }
        if ("ZBD".equals(strategy)) {
            if (b != null || firstDirection != 1 || !a.call) {
                throw new IllegalArgumentException("转备兑只适用于认购义务仓");
            }
            return new Combination(null, strategy, null, a, null);
        }
        if (b == null || !a.underlying.equals(b.underlying) || !a.expiry.equals(b.expiry)
                || a.multiplier != b.multiplier) {
            throw new IllegalArgumentException("组合合约的标的、到期日或合约单位不同");
        }
        boolean ok;
        Combination c;
        if ("KS".equals(strategy) || "KKS".equals(strategy)) {
            Market.Instrument call = a.call ? a : b;
            Market.Instrument put = a.call ? b : a;
            ok = firstDirection == 1 && secondDirection == 1 && call.call && !put.call
                    && ("KS".equals(strategy) ? call.strike == put.strike : call.strike > put.strike);
            c = new Combination(null, strategy, null, call, put);
        } else {
            Market.Instrument held = firstDirection == 0 ? a : b;
            Market.Instrument written = firstDirection == 0 ? b : a;
            boolean calls = strategy.startsWith("C");
            boolean heldLower = "CNSJC".equals(strategy) || "PNSJC".equals(strategy);
            ok = firstDirection != secondDirection && held.call == calls && written.call == calls
                    && (heldLower ? held.strike < written.strike : held.strike > written.strike);
            c = new Combination(null, strategy, held, written, null);
        }
        if (!ok) {
            throw new IllegalArgumentException("持仓不满足" + name(strategy) + "组合条件");
        }
        return c;
    }

    /** The lots that can be combined: the fewest available lots of the legs. */
    static int combinable(Accounts.Account a, Combination c) {
        int lots = Integer.MAX_VALUE;
        for (Accounts.Position p : c.legs(a)) {
            lots = Math.min(lots, p == null ? 0 : p.available);
        }
        if ("ZBD".equals(c.strategy)) {
            for (int n = lots; n > 0; n--) {
                if (Locks.covers(a, c.written.code, n)) {
                    return n;
                }
            }
            return 0;
        }
        return Math.max(lots, 0);
    }

    private static String combine(Accounts.Account a, Combination pairing, int lots) {
        if (lots <= 0) {
            throw new IllegalArgumentException("委托数量必须大于0");
        }
        if (lots > combinable(a, pairing)) {
            throw new IllegalArgumentException("可组合数量不足");
        }
        Combination c = new Combination(Accounts.get().nextNo(), pairing.strategy, pairing.held,
                pairing.written, pairing.written2);
        c.lots = lots;
        for (Accounts.Position p : c.legs(a)) {
            p.available -= lots;
        }
        HELD.computeIfAbsent(a, k -> new ArrayList<>()).add(c);
        return c.no;
    }

    private static String split(Accounts.Account a, String strategy, int lots) {
        for (Combination c : HELD.getOrDefault(a, new ArrayList<>())) {
            if (c.strategy.equals(strategy)) {
                if (lots <= 0 || lots > c.lots) {
                    throw new IllegalArgumentException("拆分数量不正确");
                }
                c.lots -= lots;
                for (Accounts.Position p : c.legs(a)) {
                    if (p != null) {
                        p.available += lots;
                    }
                }
                if (c.lots == 0) {
                    HELD.get(a).remove(c);
                }
                return Accounts.get().nextNo();
            }
        }
        throw new IllegalArgumentException("组合编码不存在");
    }

    /** [16,114]: the combinations of the strategy (all when none is given). */
    static Rows list(Accounts.Account a, String strategy) {
        Rows rows = new Rows();
        for (Combination c : HELD.getOrDefault(a, new ArrayList<>())) {
            if (!strategy.isEmpty() && !strategy.equals(c.strategy)) {
                continue;
            }
            rows.row().put(397, name(c.strategy)).put(22, 1).put(1695, c.strategy).put(1696, String.valueOf(c.lots))
                    .put(1697, Accounts.money(margin(a, c) * c.lots)).put(1699, c.time).put(1727, 0)
                    .put(1732, 0).put(212, 0).put(1698, c.strategy)
                    .put(1700, (c.held != null ? c.held.code + ":" : "") + c.written.code
                            + (c.written2 != null ? ":" + c.written2.code : ""));
        }
        return rows;
    }

    /**
     * The margin one lot of the combination holds: nothing for a bull call, a bear put or a
     * covered call; the strikes' difference times the unit for a bear call or a bull put; for a
     * straddle or strangle the larger leg's margin plus the other leg's settlement price times the
     * unit.
     */
    static double margin(Accounts.Account a, Combination c) {
        Market.Instrument w = c.written;
        switch (c.strategy) {
            case "CXSJC":
            case "PNSJC":
                return Math.abs(c.held.strike - w.strike) * w.multiplier;
            case "KS":
            case "KKS":
                double call = a.marginPerLot(w);
                double put = a.marginPerLot(c.written2);
                return call >= put ? call + c.written2.preClose() * w.multiplier : put + w.preClose() * w.multiplier;
            default:
                return 0;
        }
    }

    /** The margin the account's combinations save against their legs' margins held apart. */
    static double relief(Accounts.Account a) {
        double relief = 0;
        for (Combination c : HELD.getOrDefault(a, new ArrayList<>())) {
            double apart = a.marginPerLot(c.written) + (c.written2 == null ? 0 : a.marginPerLot(c.written2));
            relief += Math.max(apart - margin(a, c), 0) * c.lots;
        }
        return relief;
    }
}

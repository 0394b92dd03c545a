/*
 * Part of the trade stand-ins (see StandIn.java): covered lock/unlock [146,245/228/215/216] (and
 * the lock query [146,236]), answered from the account's state. Locking moves shares of an option
 * underlying from the share position's available amount to the locked amount, unlocking moves
 * them back; covered writes (orders with covered flag 1) use locked shares, which can't be
 * unlocked while those writes stand. Rows carry the keys of trade_server.ini's opt_锁定,
 * opt_锁定2 and f_236 sections and those the second trade screen reads: 20 code, 21 name,
 * 7 market, 5 shareholder, and by request: [146,245] 23 lockable, 24 locked; [146,228]
 * 23 unlockable, 24 lockable, 25 locked; [146,236] 22 unlockable, 23 locked.
 */
package server;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

final class Locks {

    /** Side of [146,215/216]: 43 lock, 44 unlock. */
    static final int LOCK = 43, UNLOCK = 44;

    /** Shares locked, by account and share position key (market:code). */
    private static final Map<Accounts.Account, Map<String, Integer>> LOCKED = new ConcurrentHashMap<>();

    private Locks() {
    }

    /** Answers the call when it is one of these requests; false otherwise. */
    static boolean answer(TradeService.Call call, Accounts.Account a) throws IOException {
        if (call.main() != 146) {
            return false;
        }
        switch (call.child()) {
            case 245:
            case 228:
            case 236:
                call.reply(holdings(a, call.child()));
                return true;
            case 215:
                maxQuantity(call, a);
                return true;
            case 216:
                lockOrder(call, a);
                return true;
            default:
                return false;
        }
    }

    /** The share positions that options are written on, all of them for 245, the locked ones else. */
    static Rows holdings(Accounts.Account a, int child) {
        Rows rows = new Rows();
        for (Accounts.Position p : a.positions.values()) {
            if (!isUnderlying(p)) {
                continue;
            }
            int locked = locked(a, p);
            if (child != 245 && locked == 0) {
                continue;
            }
            int unlockable = unlockable(a, p);
            rows.row().put(20, p.code).put(21, p.name()).put(7, p.market).put(5, a.shareholder(p.market));
            if (child == 245) {
                rows.put(23, text(p.available)).put(24, text(locked));
            } else if (child == 228) {
                rows.put(23, text(unlockable)).put(24, text(p.available)).put(25, text(locked));
            } else {
                rows.put(22, text(unlockable)).put(23, text(locked));
            }
        }
        return rows;
    }

    private static String text(int amount) {
        return String.valueOf(amount);
    }

    private static boolean isUnderlying(Accounts.Position p) {
        Market.Instrument i = p.instrument();
        return i != null && !i.isOption() && !Market.get().optionsOf(p.code).isEmpty();
    }

    static int locked(Accounts.Account a, Accounts.Position p) {
        Map<String, Integer> locks = LOCKED.get(a);
        Integer n = locks == null ? null : locks.get(p.market + ":" + p.code);
        return n == null ? 0 : n;
    }

    /**
     * Locked shares the covered writes on code use: per contract the covered lots written (filled
     * covered opens less covered closes, at most the lots still written) and the covered opens
     * waiting, times the contract unit.
     */
    static int coveredUse(Accounts.Account a, String code) {
        Map<Market.Instrument, Integer> written = new HashMap<>();
        int use = 0;
        for (Accounts.Order o : a.orders) {
            Market.Instrument i = Market.get().find(o.code, o.market);
            if (o.covered != 1 || i == null || !i.isOption() || !i.underlying.equals(code)) {
                continue;
            }
            if (o.openClose == 1) {
                written.merge(i, o.filled, Integer::sum);
                use += o.isOpen() ? (o.quantity - o.filled) * i.multiplier : 0;
            } else if (o.openClose == 2) {
                written.merge(i, -o.filled, Integer::sum);
            }
        }
        for (Map.Entry<Market.Instrument, Integer> e : written.entrySet()) {
            Market.Instrument i = e.getKey();
            Accounts.Position p = a.positions.get(i.market + ":" + i.code + ":2");
            int lots = Math.min(e.getValue(), p == null ? 0 : p.quantity);
            use += Math.max(lots, 0) * i.multiplier;
        }
        return use;
    }

    static int unlockable(Accounts.Account a, Accounts.Position p) {
        return Math.max(locked(a, p) - coveredUse(a, p.code), 0);
    }

    /** Whether the locked shares under option contract cover lots more covered writes. */
    static boolean covers(Accounts.Account a, String contract, int lots) {
        return coverable(a, contract) >= lots;
    }

    /** The most lots of option contract that the locked shares under it cover for covered writes. */
    static int coverable(Accounts.Account a, String contract) {
        Market.Instrument i = Market.get().find(contract, Market.SH_OPTION);
        Accounts.Position p = i == null ? null : a.positions.get(i.underlyingMarket + ":" + i.underlying);
        return p == null ? 0 : unlockable(a, p) / i.multiplier;
    }

    private static Accounts.Position share(TradeService.Call call, Accounts.Account a) {
        Accounts.Position p = a.positions.get(call.number(7) + ":" + call.text(20).trim());
        return p != null && isUnderlying(p) ? p : null;
    }

    /** [146,215]: the most shares of 20 that side 21 can lock or unlock, in 22. */
    private static void maxQuantity(TradeService.Call call, Accounts.Account a) throws IOException {
        Accounts.Position p = share(call, a);
        int max = p == null ? 0 : call.number(21) == LOCK ? p.available : unlockable(a, p);
        call.reply(new Rows().row().put(20, call.text(20).trim()).put(21, call.number(21)).put(22, String.valueOf(max)));
    }

    /** [146,216]: locks (43) or unlocks (44) quantity 23 of the shares 20; the order number in 24. */
    private static void lockOrder(TradeService.Call call, Accounts.Account a) throws IOException {
        Accounts.Position p = share(call, a);
        int side = call.number(21);
        int quantity = call.number(23);
        if (p == null) {
            call.error("没有可锁定的证券持仓");
            return;
        }
        if (side != LOCK && side != UNLOCK) {
            call.error("不支持的委托类别");
            return;
        }
        if (quantity <= 0) {
            call.error("委托数量必须大于0");
            return;
        }
        String key = p.market + ":" + p.code;
        Map<String, Integer> locks = LOCKED.computeIfAbsent(a, k -> new HashMap<>());
        if (side == LOCK) {
            if (quantity > p.available) {
                call.error("可锁定数量不足");
                return;
            }
            p.available -= quantity;
            locks.merge(key, quantity, Integer::sum);
        } else {
            if (quantity > unlockable(a, p)) {
                call.error("可解锁数量不足");
                return;
            }
            p.available += quantity;
            locks.merge(key, -quantity, Integer::sum);
        }
        call.reply(new Rows().row().put(20, p.code).put(21, side).put(23, String.valueOf(quantity))
                .put(24, Accounts.get().nextNo()));
    }
}

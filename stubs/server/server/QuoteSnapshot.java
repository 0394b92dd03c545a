/*
 * The quote of one instrument at one trading second, as the scaled integers the quote layouts
 * carry (prices times 10^decimals), with a five-level book around the last price and, for options,
 * the greeks, values and ratios the T-quote and screener columns show.
 */
package server;

import java.time.LocalDate;
import java.util.List;

final class QuoteSnapshot {
    int open, high, low, preClose, last, average, upLimit, downLimit;
    long volume, amount, lastVolume, openInterest, preOpenInterest;
    final int[] bid = new int[5], ask = new int[5];
    final long[] bidVolume = new long[5], askVolume = new long[5];
    int strike, theoretical, intrinsic, expiry;
    double delta, gamma, vega, theta, rho, premium, leverage, moneyness, impliedVol;
    boolean atTheMoney;
    /** Notice flags (bit 0 newly listed, 1 suspended, 2 expiring, 3 adjusted) and the notice's date. */
    int noticeFlags, noticeDate;
    String status = "";

    static QuoteSnapshot of(Market.Instrument ins) {
        Market market = Market.get();
        long t = market.now();
        QuoteSnapshot q = new QuoteSnapshot();
        q.open = ins.scaled(ins.open());
        q.high = ins.scaled(ins.high());
        q.low = ins.scaled(ins.low());
        q.preClose = ins.scaled(ins.preClose());
        q.last = ins.scaled(ins.lastPrice());
        q.upLimit = ins.scaled(ins.upLimit());
        q.downLimit = ins.scaled(ins.downLimit());
        long perLot = perLot(ins);
        q.volume = ins.volume(t) * perLot;
        q.amount = (long) ins.amount(t);
        q.lastVolume = (ins.minuteVolume(t / 60) / 20 + 1) * perLot;
        double unitValue = ins.volume(t) * (ins.isOption() || ins.isFuture() ? ins.multiplier : 1);
        q.average = unitValue > 0 ? ins.scaled(q.amount / unitValue) : q.last;
        q.openInterest = ins.openInterest() * perLot;
        q.preOpenInterest = Math.max(0, q.openInterest - q.volume / 5);
        int tick = 1;
        for (int i = 0; i < 5; i++) {
            q.ask[i] = q.last + tick * (i + 1);
            q.bid[i] = Math.max(tick, q.last - tick * i);
            long base = ins.minuteVolume(t / 60 + i * 17) / 10 + 1;
            q.askVolume[i] = base + (i * 37 + t / 3) % 50;
            q.bidVolume[i] = base + (i * 53 + t / 3 + 11) % 50;
        }
        q.status = "T111";
        if (ins.isOption()) {
            Market.Instrument u = ins.underlyingInstrument();
            double s = u.lastPrice();
            double k = ins.strike;
            double tau = Math.max(ins.daysToExpiry(), 1) / 365.0;
            double sigma = 0.22, r = 0.03;
            double price = ins.lastPrice();
            double sq = Math.sqrt(tau);
            double d1 = (Math.log(s / k) + (r + sigma * sigma / 2) * tau) / (sigma * sq);
            double d2 = d1 - sigma * sq;
            double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
            q.delta = ins.call ? cnd(d1) : cnd(d1) - 1;
            q.gamma = pdf / (s * sigma * sq);
            q.vega = s * pdf * sq / 100;
            double thetaYear = -s * pdf * sigma / (2 * sq)
                    + (ins.call ? -r * k * Math.exp(-r * tau) * cnd(d2) : r * k * Math.exp(-r * tau) * cnd(-d2));
            q.theta = thetaYear / 365;
            q.rho = (ins.call ? k * tau * Math.exp(-r * tau) * cnd(d2) : -k * tau * Math.exp(-r * tau) * cnd(-d2)) / 100;
            q.strike = ins.scaled(k);
            q.theoretical = ins.scaled(Market.blackScholes(s, k, tau, sigma, r, ins.call));
            double intrinsic = Math.max(0, ins.call ? s - k : k - s);
            q.intrinsic = ins.scaled(intrinsic);
            q.premium = 100 * ((ins.call ? k + price - s : s - k + price) / s);
            q.leverage = price > 0 ? s / price : 0;
            q.moneyness = 100 * (ins.call ? (s - k) / k : (k - s) / k);
            q.impliedVol = 100 * sigma;
            q.expiry = ins.expiry.getYear() * 10000 + ins.expiry.getMonthValue() * 100 + ins.expiry.getDayOfMonth();
            double nearest = Math.round(s / 0.05) * 0.05;
            q.atTheMoney = Math.abs(k - nearest) < 1e-6;
            // the farthest month's outermost strikes were listed today; a contract within two
            // weeks of its expiry is expiring
            List<Market.Instrument> chain = market.optionsOf(ins.underlying);
            LocalDate farthest = chain.get(chain.size() - 1).expiry;
            double lowest = chain.stream().mapToDouble(o -> o.strike).min().orElse(k);
            double highest = chain.stream().mapToDouble(o -> o.strike).max().orElse(k);
            if (ins.expiry.equals(farthest) && (k == lowest || k == highest)) {
                q.noticeFlags |= 1;
                q.noticeDate = QuoteService.date(market.dateOf(market.day()));
            }
            if (ins.daysToExpiry() <= 14) {
                q.noticeFlags |= 4;
                q.noticeDate = q.expiry;
            }
        }
        return q;
    }

    /**
     * What the volumes and open interests of the quotes count per lot: the app divides them by
     * the unit of field 19 (the contract unit of an option, 100 for a future, as the futures
     * board divides its 总量 by a fixed 100); stock volumes come in shares already.
     */
    static long perLot(Market.Instrument ins) {
        return ins.isOption() ? ins.multiplier : ins.isFuture() ? 100 : 1;
    }

    private static double cnd(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = 0.3989423 * Math.exp(-x * x / 2);
        double p = d * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
        return x > 0 ? 1 - p : p;
    }
}

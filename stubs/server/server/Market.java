/*
 * The small market the quote and trade stand-ins read: an index, a few stocks, the ETF 510050
 * with an option chain (market 18) of four expiry months and several strikes, and a few futures.
 * Prices move with the clock: each price is a smooth, seeded function of the trading second, so
 * the last price, minute bars, K-lines and ticks all follow from one path. A trading day is the
 * 240 minutes 09:30-11:30, 13:00-15:00; the stand-in's clock starts inside a day and runs in real
 * time, a new day beginning when one ends.
 *
 * API for the other stand-ins: Market.get().find(code) gives an Instrument (code, name, market,
 * lastPrice(), preClose(), multiplier, underlying, strike, call, expiry ...), all() and
 * optionsOf(underlying) the lists.
 */
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Market {

    /** Trading seconds in a day (240 minutes). */
    public static final int DAY_SECONDS = 240 * 60;
    /** Markets: 1 Shanghai, 2 Shenzhen, 18 Shanghai options, futures 30 (CFFEX), 31-33. */
    public static final int SH = 1, SZ = 2, SH_OPTION = 18, CFFEX = 30, SHFE = 31, DCE = 32, CZCE = 33;

    private static final Market INSTANCE = new Market();

    /** The trading second the clock had when the market was made (day 400, minute 60). */
    private static final long START_SECOND = 400L * DAY_SECONDS + 60 * 60;

    private final long startMillis = System.currentTimeMillis();
    private final Map<String, Instrument> byCode = new LinkedHashMap<>();
    private final LocalDate today = LocalDate.now();

    public static Market get() {
        return INSTANCE;
    }

    private Market() {
        add(new Instrument("000001", "上证指数", SH, Kind.INDEX, 3250.00, 0.012, 2, 1));
        add(new Instrument("399001", "深证成指", SZ, Kind.INDEX, 10480.00, 0.014, 2, 1));
        add(new Instrument("510050", "50ETF", SH, Kind.FUND, 2.650, 0.013, 3, 100));
        add(new Instrument("510180", "180ETF", SH, Kind.FUND, 3.120, 0.013, 3, 100));
        add(new Instrument("600000", "浦发银行", SH, Kind.STOCK, 10.25, 0.018, 2, 100)).floatShares = 1_500_000;
        add(new Instrument("600036", "招商银行", SH, Kind.STOCK, 33.40, 0.019, 2, 100)).floatShares = 500_000;
        add(new Instrument("600519", "贵州茅台", SH, Kind.STOCK, 1680.00, 0.020, 2, 100)).floatShares = 10_000;
        add(new Instrument("601318", "中国平安", SH, Kind.STOCK, 46.80, 0.021, 2, 100)).floatShares = 300_000;
        add(new Instrument("000001", "平安银行", SZ, Kind.STOCK, 11.30, 0.019, 2, 100)).floatShares = 1_500_000;
        add(new Instrument("000002", "万科A", SZ, Kind.STOCK, 9.85, 0.025, 2, 100)).floatShares = 1_500_000;
        add(new Instrument("000858", "五粮液", SZ, Kind.STOCK, 142.50, 0.022, 2, 100)).floatShares = 100_000;
        add(new Instrument("300750", "宁德时代", SZ, Kind.STOCK, 205.30, 0.028, 2, 100)).floatShares = 80_000;
        add(new Instrument("IF" + month(0), "沪深300股指" + month(0), CFFEX, Kind.FUTURE, 3820.0, 0.014, 1, 300));
        add(new Instrument("IH" + month(0), "上证50股指" + month(0), CFFEX, Kind.FUTURE, 2580.0, 0.013, 1, 300));
        String quarter = month((3 - today.getMonthValue() % 3) % 3);
        add(new Instrument("T" + quarter, "10年期国债" + quarter, CFFEX, Kind.FUTURE, 104.50, 0.002, 3, 10000));
        add(new Instrument("TF" + quarter, "5年期国债" + quarter, CFFEX, Kind.FUTURE, 102.80, 0.0015, 3, 10000));
        add(new Instrument("cu" + month(1), "沪铜" + month(1), SHFE, Kind.FUTURE, 68500, 0.012, 0, 5));
        add(new Instrument("m" + month(2), "豆粕" + month(2), DCE, Kind.FUTURE, 3120, 0.011, 0, 10));
        add(new Instrument("SR" + month(2).substring(1), "白糖" + month(2), CZCE, Kind.FUTURE, 6080, 0.010, 0, 10));
        addChain(find("510050", SH), "50ETF", 10000001);
        addChain(find("510180", SH), "180ETF", 10001001);
    }

    /** "yyMM" of the month n months after this one. */
    private String month(int n) {
        return today.plusMonths(n).format(DateTimeFormatter.ofPattern("yyMM"));
    }

    /** Calls and puts on underlying: this month, next month and the next two quarter months. */
    private void addChain(Instrument underlying, String shortName, int firstCode) {
        List<LocalDate> expiries = new ArrayList<>();
        LocalDate m = today.withDayOfMonth(1);
        if (!fourthWednesday(m).isAfter(today)) {
            m = m.plusMonths(1);
        }
        expiries.add(fourthWednesday(m));
        expiries.add(fourthWednesday(m.plusMonths(1)));
        LocalDate q = m.plusMonths(2);
        while (expiries.size() < 4) {
            if (q.getMonthValue() % 3 == 0) {
                expiries.add(fourthWednesday(q));
            }
            q = q.plusMonths(1);
        }
        double spot = underlying.price(START_SECOND);
        double step = 0.05;
        double center = Math.round(spot / step) * step;
        int code = firstCode;
        for (LocalDate expiry : expiries) {
            for (int callPut = 0; callPut < 2; callPut++) {
                for (int i = -4; i <= 4; i++) {
                    double strike = Math.round((center + i * step) * 1000) / 1000.0;
                    boolean call = callPut == 0;
                    String name = shortName + (call ? "购" : "沽") + expiry.getMonthValue() + "月"
                            + Math.round(strike * 1000);
                    Instrument option = new Instrument(String.valueOf(code++), name, SH_OPTION, Kind.OPTION,
                            0, 0, 4, 10000);
                    option.underlying = underlying.code;
                    option.underlyingMarket = underlying.market;
                    option.strike = strike;
                    option.call = call;
                    option.expiry = expiry;
                    add(option);
                }
            }
        }
    }

    private static LocalDate fourthWednesday(LocalDate month) {
        return month.with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.WEDNESDAY));
    }

    private Instrument add(Instrument instrument) {
        instrument.seed = (instrument.code + instrument.market).hashCode();
        byCode.put(key(instrument.code, instrument.market), instrument);
        return instrument;
    }

    private static String key(String code, int market) {
        return market + ":" + code;
    }

    // ---- the API ----

    /** The instrument of code, or null. Where two markets share a code, the Shanghai one first. */
    public Instrument find(String code) {
        if (code == null) {
            return null;
        }
        code = code.trim();
        for (Instrument instrument : byCode.values()) {
            if (instrument.code.equals(code)) {
                return instrument;
            }
        }
        return null;
    }

    /** The instrument of code in market, or (when the market is not known) find(code). */
    public Instrument find(String code, int market) {
        Instrument instrument = code == null ? null : byCode.get(key(code.trim(), market));
        return instrument != null ? instrument : (market == 0 ? find(code) : null);
    }

    /** A board index of the quote lists (not one of all()), moving like an index. */
    Instrument board(String code, String name) {
        Instrument board = new Instrument(code, name, SH, Kind.INDEX, 1000 + Math.abs(code.hashCode() % 2000), 0.015, 2, 1);
        board.seed = code.hashCode();
        return board;
    }

    public List<Instrument> all() {
        return Collections.unmodifiableList(new ArrayList<>(byCode.values()));
    }

    /** The options on the underlying code, by expiry, calls before puts, strike up. */
    public List<Instrument> optionsOf(String underlying) {
        List<Instrument> list = new ArrayList<>();
        for (Instrument instrument : byCode.values()) {
            if (instrument.kind == Kind.OPTION && instrument.underlying.equals(underlying)) {
                list.add(instrument);
            }
        }
        return list;
    }

    /** The expiry dates of the options on underlying, nearest first. */
    public List<LocalDate> expiriesOf(String underlying) {
        List<LocalDate> list = new ArrayList<>();
        for (Instrument option : optionsOf(underlying)) {
            if (!list.contains(option.expiry)) {
                list.add(option.expiry);
            }
        }
        return list;
    }

    /** The trading second now (days since the market's epoch times DAY_SECONDS, plus the second of the day). */
    public long now() {
        return START_SECOND + (System.currentTimeMillis() - startMillis) / 1000;
    }

    /** The trading day of now(). */
    public long day() {
        return now() / DAY_SECONDS;
    }

    /** The calendar date of a trading day (weekdays back from today). */
    public LocalDate dateOf(long day) {
        LocalDate date = today;
        while (date.getDayOfWeek().getValue() > 5) {
            date = date.minusDays(1);
        }
        for (long d = day(); d > day; d--) {
            date = date.minusDays(1);
            while (date.getDayOfWeek().getValue() > 5) {
                date = date.minusDays(1);
            }
        }
        return date;
    }

    /** Clock time hhmm of a second of the trading day (0..DAY_SECONDS). */
    public static int hhmm(int secondOfDay) {
        int minute = secondOfDay / 60;
        int clock = minute < 120 ? 9 * 60 + 30 + minute : 13 * 60 + (minute - 120);
        return clock / 60 * 100 + clock % 60;
    }

    /** Clock time hhmmss of a second of the trading day. */
    public static int hhmmss(int secondOfDay) {
        return hhmm(secondOfDay) * 100 + secondOfDay % 60;
    }

    public enum Kind { INDEX, STOCK, FUND, OPTION, FUTURE }

    /** One instrument. Prices are in yuan (points for an index). */
    public final class Instrument {
        public final String code;
        public final String name;
        public final int market;
        public final Kind kind;
        /** Decimal places of its prices. */
        public final int decimals;
        /** Units a price applies to: shares in a lot for stocks, the contract unit otherwise. */
        public final int multiplier;
        /** Options: the underlying's code and market, the strike, call or put, the expiry date. */
        public String underlying = "";
        public int underlyingMarket;
        public double strike;
        public boolean call;
        public LocalDate expiry;
        /** Stocks: the shares in circulation (a small market, so that their value fits field 71). */
        public long floatShares;

        private final double base;
        private final double volatility;
        private int seed;

        Instrument(String code, String name, int market, Kind kind, double base, double volatility,
                   int decimals, int multiplier) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.kind = kind;
            this.base = base;
            this.volatility = volatility;
            this.decimals = decimals;
            this.multiplier = multiplier;
        }

        public boolean isOption() {
            return kind == Kind.OPTION;
        }

        public boolean isFuture() {
            return kind == Kind.FUTURE;
        }

        /** The last price now. */
        public double lastPrice() {
            return price(now());
        }

        /** The close of the day before today (the settlement for options and futures). */
        public double preClose() {
            return price(day() * DAY_SECONDS - 1);
        }

        /** Today's open. */
        public double open() {
            return price(day() * DAY_SECONDS);
        }

        /** Today's high / low so far (by the minute). */
        public double high() {
            return extreme(day() * DAY_SECONDS, now(), true);
        }

        public double low() {
            return extreme(day() * DAY_SECONDS, now(), false);
        }

        /** Price limits for the day: 10% for stocks, 10% of the underlying for options. */
        public double upLimit() {
            if (isOption()) {
                Instrument u = underlyingInstrument();
                return round(preClose() + u.preClose() * 0.1);
            }
            return round(preClose() * 1.1);
        }

        public double downLimit() {
            if (isOption()) {
                return round(Math.max(Math.pow(10, -decimals), preClose() - underlyingInstrument().preClose() * 0.1));
            }
            return round(preClose() * 0.9);
        }

        public Instrument underlyingInstrument() {
            return isOption() ? find(underlying, underlyingMarket) : null;
        }

        /** Days from the trading day to the expiry (options; 0 otherwise). */
        public int daysToExpiry() {
            return expiry == null ? 0 : (int) Math.max(0, expiry.toEpochDay() - today.toEpochDay());
        }

        /** Volume traded (units: shares for stocks, contracts otherwise) from the day's start to second t. */
        public long volume(long t) {
            long dayStart = t / DAY_SECONDS * DAY_SECONDS;
            long v = 0;
            for (long s = dayStart; s < t; s += 60) {
                v += minuteVolume(s / 60);
            }
            return v;
        }

        /** Volume of one minute (minute index since the epoch). */
        public long minuteVolume(long minute) {
            double n = noise(minute * 7919L) * 0.5 + 0.5;
            long unit = kind == Kind.INDEX ? 400000 : kind == Kind.OPTION ? 30 : kind == Kind.FUTURE ? 60 : 2000;
            return (long) ((0.3 + n) * unit) * (kind == Kind.STOCK || kind == Kind.FUND ? 100 : 1);
        }

        /** Turnover in yuan from the day's start to second t (volume times the average price, by minute). */
        public double amount(long t) {
            long dayStart = t / DAY_SECONDS * DAY_SECONDS;
            double a = 0;
            for (long s = dayStart; s < t; s += 60) {
                a += minuteVolume(s / 60) * price(s) * (isOption() || isFuture() ? multiplier : 1);
            }
            return a;
        }

        /** Open interest (options and futures). */
        public long openInterest() {
            return isOption() || isFuture() ? 5000 + Math.abs(seed % 20000) + volume(now()) / 4 : 0;
        }

        /** The price at trading second t, rounded to the instrument's decimals. */
        public double price(long t) {
            if (isOption()) {
                Instrument u = underlyingInstrument();
                double s = u.price(t);
                double tau = Math.max(expiry.toEpochDay() - today.toEpochDay()
                        + (t / DAY_SECONDS - day()) * -1, 1) / 365.0;
                double value = blackScholes(s, strike, tau, 0.22, 0.03, call);
                return Math.max(round(value), Math.pow(10, -decimals));
            }
            // a sum of seeded waves from a few minutes to a few months, and a small wobble
            double w = 0;
            double[] periods = {180, 900, 3600, 4 * 3600, 14400 * 3, 14400 * 11, 14400 * 37};
            double[] weights = {0.08, 0.15, 0.25, 0.4, 0.6, 0.9, 1.3};
            for (int i = 0; i < periods.length; i++) {
                double phase = ((seed * (i + 3) * 2654435761L) & 0xFFFF) / 65536.0 * 2 * Math.PI;
                w += weights[i] * Math.sin(2 * Math.PI * t / periods[i] + phase);
            }
            w += 0.05 * noise(t / 3);
            return round(base * Math.exp(volatility * w));
        }

        /** A pseudo-random value in -1..1 for step n, fixed per instrument. */
        private double noise(long n) {
            long x = n * 6364136223846793005L + seed * 1442695040888963407L;
            x ^= x >>> 33;
            x *= 0xff51afd7ed558ccdL;
            x ^= x >>> 33;
            return (x & 0xFFFFFF) / (double) 0x800000 - 1;
        }

        private double extreme(long from, long to, boolean high) {
            double best = price(from);
            for (long s = from; s <= to; s += 60) {
                double p = price(Math.min(s, to));
                best = high ? Math.max(best, p) : Math.min(best, p);
            }
            double p = price(to);
            return high ? Math.max(best, p) : Math.min(best, p);
        }

        public double round(double value) {
            double scale = Math.pow(10, decimals);
            return Math.round(value * scale) / scale;
        }

        /** A price as the integer the quote layouts carry (price times 10^decimals). */
        public int scaled(double value) {
            return (int) Math.round(value * Math.pow(10, decimals));
        }

        @Override
        public String toString() {
            return code + " " + name;
        }
    }

    static double blackScholes(double s, double k, double tau, double sigma, double r, boolean call) {
        double d1 = (Math.log(s / k) + (r + sigma * sigma / 2) * tau) / (sigma * Math.sqrt(tau));
        double d2 = d1 - sigma * Math.sqrt(tau);
        if (call) {
            return s * cnd(d1) - k * Math.exp(-r * tau) * cnd(d2);
        }
        return k * Math.exp(-r * tau) * cnd(-d2) - s * cnd(-d1);
    }

    private static double cnd(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = 0.3989423 * Math.exp(-x * x / 2);
        double p = d * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
        return x > 0 ? 1 - p : p;
    }
}

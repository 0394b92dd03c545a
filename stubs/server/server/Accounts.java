/*
 * Part of the trade stand-ins (see StandIn.java): the trading accounts, read from the data file
 * stubs/server/accounts.txt, and the state each keeps: cash, positions, orders and deals. An
 * order checks funds or holdings, then fills at the stand-in market's price (Market) once that
 * price crosses its limit, or stays open until cancelled.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Accounts {

    /** The data file, relative to the project root (set -Dstandin.accounts=PATH to use another). */
    static final String FILE = "stubs/server/accounts.txt";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private static Accounts instance;
    private final Map<String, Account> byId = new LinkedHashMap<>();
    private int nextNo = 1001;

    public static synchronized Accounts get() {
        if (instance == null) {
            // Accounts are read from the file once per process and kept only in memory, so cash,
            // orders and deals changed here are lost when the process ends, and order numbers
            // start again at 1001; a real broker's server keeps them.
            instance = new Accounts();
            instance.load();
        }
        return instance;
    }

    public synchronized Account find(String id) {
        return id == null ? null : byId.get(id.trim());
    }

    synchronized String nextNo() {
        return String.valueOf(nextNo++);
    }

    private void load() {
        List<String> lines;
        try {
            lines = read();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in accounts file " + FILE + ": " + e);
        }
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Account a = new Account(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
            a.pwdFlag = f[4].trim();
            a.cash = Double.parseDouble(f[5].trim());
            for (String holder : f[6].split(",")) {
                if (holder.contains(":")) {
                    String[] h = holder.trim().split(":");
                    a.shareholders.put(Integer.parseInt(h[0]), h[1]);
                }
            }
            if (f.length > 7) {
                for (String p : f[7].split(",")) {
                    if (p.contains(":")) {
                        String[] v = p.trim().split(":");
                        int direction = v.length > 4 ? Integer.parseInt(v[4]) : 0;
                        if (direction == 0) {
                            a.seedPosition(v[0], Integer.parseInt(v[1]), Integer.parseInt(v[2]), Double.parseDouble(v[3]));
                        } else {
                            Position w = a.position(v[0], Integer.parseInt(v[1]), direction);
                            w.quantity = w.available = Integer.parseInt(v[2]);
                            w.cost = Double.parseDouble(v[3]);
                        }
                    }
                }
            }
            byId.put(a.id, a);
        }
    }

    private static List<String> read() throws IOException {
        String path = System.getProperty("standin.accounts");
        File file = new File(path != null ? path : FILE);
        if (!file.exists()) {
            // run from another folder: the file beside the server classes' source tree
            InputStream in = Accounts.class.getResourceAsStream("/accounts.txt");
            if (in != null) {
                return java.util.Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
            }
        }
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String price(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    static double lastPrice(String code, int market) {
        Market.Instrument instrument = Market.get().find(code, market);
        return instrument == null ? 0 : instrument.lastPrice();
    }

    /** A price of code as text, with the instrument's decimals. */
    static String priceOf(String code, int market, double value) {
        Market.Instrument instrument = Market.get().find(code, market);
        return price(value, instrument == null ? 2 : instrument.decimals);
    }

    static String nameOf(String code, int market) {
        Market.Instrument instrument = Market.get().find(code, market);
        return instrument == null ? code : instrument.name;
    }

    /** One account and its state. */
    public static final class Account {
        public final String id;
        public String password;
        public final String name;
        /** "stock" or "options" */
        public final String kind;
        public String pwdFlag = "0";
        public double cash;
        /** cash held by open buy orders */
        public double frozen;
        public final Map<Integer, String> shareholders = new LinkedHashMap<>();
        public final Map<String, Position> positions = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Deal> deals = new ArrayList<>();
        /** phone bound by the SMS check */
        public String phone = "";

        Account(String id, String password, String name, String kind) {
            this.id = id;
            this.password = password;
            this.name = name;
            this.kind = kind;
        }

        public String shareholder(int market) {
            String holder = shareholders.get(market == 18 ? 1 : market);
            return holder == null ? "" : holder;
        }

        /** A position held before today: a filled buy order a week back makes the history. */
        void seedPosition(String code, int market, int quantity, double cost) {
            Position p = position(code, market);
            p.quantity += quantity;
            p.available += quantity;
            p.cost = cost;
            LocalDate day = LocalDate.now().minusDays(7);
            Order o = new Order(Accounts.get0().nextNo(), code, market, 1, cost, quantity, "0");
            o.date = day.format(DATE);
            o.time = "10:15:00";
            o.shareholder = shareholder(market);
            o.filled = quantity;
            o.fillPrice = cost;
            o.status = "已成";
            orders.add(o);
            Deal d = new Deal(o, cost, quantity);
            d.date = o.date;
            d.time = "10:15:02";
            deals.add(d);
        }

        Position position(String code, int market) {
            return position(code, market, 0);
        }

        /** The position in code; direction 1 is an option written (the 义务 side), 2 one written covered. */
        Position position(String code, int market, int direction) {
            String key = market + ":" + code + (direction == 0 ? "" : ":" + direction);
            Position p = positions.get(key);
            if (p == null) {
                p = new Position(code, market);
                p.direction = direction;
                positions.put(key, p);
            }
            return p;
        }

        /** The value of the positions: held ones add, written options subtract. */
        public synchronized double marketValue() {
            double value = 0;
            for (Position p : positions.values()) {
                value += p.value();
            }
            return value;
        }

        public synchronized double floatingPl() {
            double pl = 0;
            for (Position p : positions.values()) {
                pl += p.pl();
            }
            return pl;
        }

        public synchronized double costValue() {
            double value = 0;
            for (Position p : positions.values()) {
                value += p.quantity * p.cost * p.multiplier();
            }
            return value;
        }

        /** Margin held by the written options. */
        public synchronized double margin() {
            double margin = 0;
            for (Position p : positions.values()) {
                margin += p.margin();
            }
            return margin;
        }

        public synchronized double available() {
            return cash - frozen;
        }

        /** The most that can be bought at price, in lots of 100, or sold. */
        public synchronized int maxQuantity(String code, int market, int side, double price) {
            if (side == 1) {
                if (price <= 0) {
                    price = lastPrice(code, market);
                }
                return price <= 0 ? 0 : (int) (available() / price) / 100 * 100;
            }
            Position p = positions.get(market + ":" + code);
            return p == null ? 0 : p.available;
        }

        /**
         * Places a stock order: side 1 buy, 2 sell; marketPrice true for the price types other
         * than a limit. Returns the order, or throws with the server's refusal text.
         */
        public synchronized Order order(String code, int market, int side, double price, int quantity,
                                        String priceType) {
            Market.Instrument instrument = Market.get().find(code, market);
            if (instrument == null) {
                throw new IllegalArgumentException("证券代码不存在");
            }
            market = instrument.market;
            if (quantity <= 0) {
                throw new IllegalArgumentException("委托数量必须大于0");
            }
            boolean limit = "0".equals(priceType) || priceType == null || priceType.isEmpty();
            if (!limit) {
                price = instrument.lastPrice();
            }
            if (price <= 0) {
                throw new IllegalArgumentException("委托价格不正确");
            }
            if (limit && (price > instrument.upLimit() + 1e-9 || price < instrument.downLimit() - 1e-9)) {
                throw new IllegalArgumentException("委托价格超出涨跌停限制");
            }
            if (side == 1) {
                if (quantity % 100 != 0) {
                    throw new IllegalArgumentException("买入数量必须是100的整数倍");
                }
                double amount = price * quantity;
                if (amount > available() + 1e-6) {
                    throw new IllegalArgumentException("可用资金不足");
                }
                frozen += amount;
            } else {
                Position p = positions.get(market + ":" + code);
                if (p == null || p.available < quantity) {
                    throw new IllegalArgumentException("可用股份不足");
                }
                p.available -= quantity;
            }
            Order o = new Order(Accounts.get().nextNo(), code, market, side, price, quantity, limit ? "0" : priceType);
            o.shareholder = shareholder(market);
            orders.add(o);
            match();
            return o;
        }

        /**
         * Places an option order: side 1 buy, 2 sell; openClose 1 open, 2 close. A buy to open
         * needs the premium in funds, a sell to open the margin, a close the position to close.
         */
        public synchronized Order optionOrder(String code, int side, int openClose, boolean covered,
                                              double price, int quantity, String priceType) {
            Market.Instrument i = Market.get().find(code, Market.SH_OPTION);
            if (i == null) {
                throw new IllegalArgumentException("合约代码不存在");
            }
            if (quantity <= 0) {
                throw new IllegalArgumentException("委托数量必须大于0");
            }
            boolean limit = "0".equals(priceType) || priceType == null || priceType.isEmpty();
            if (!limit || price <= 0) {
                price = i.lastPrice();
            }
            if (limit && (price > i.upLimit() + 1e-9 || price < i.downLimit() - 1e-9)) {
                throw new IllegalArgumentException("委托价格超出涨跌停限制");
            }
            int direction = (side == 1) == (openClose == 1) ? 0 : covered ? 2 : 1;
            if (openClose == 1) {
                // a covered write holds locked shares (Locks) instead of margin
                double need = side == 1 ? price * quantity * i.multiplier : covered ? 0 : marginPerLot(i) * quantity;
                if (need > available() - margin() + 1e-6) {
                    throw new IllegalArgumentException("可用资金不足");
                }
                if (side == 1) {
                    frozen += need;
                }
            } else {
                Position p = positions.get(Market.SH_OPTION + ":" + code + (direction == 0 ? "" : ":" + direction));
                if (p == null || p.available < quantity) {
                    throw new IllegalArgumentException("可平仓数量不足");
                }
                p.available -= quantity;
                if (side == 1) {
                    frozen += price * quantity * i.multiplier;
                }
            }
            Order o = new Order(Accounts.get().nextNo(), code, Market.SH_OPTION, side, price, quantity, limit ? "0" : priceType);
            o.openClose = openClose;
            o.covered = covered ? 1 : 0;
            o.shareholder = shareholder(1);
            orders.add(o);
            match();
            return o;
        }

        /** The margin one written lot of option i holds (as Position.margin). */
        public double marginPerLot(Market.Instrument i) {
            Position probe = new Position(i.code, i.market);
            probe.direction = 1;
            probe.quantity = 1;
            return probe.margin();
        }

        /** The most lots an option order can take: funds for a buy or margin for a write. */
        public synchronized int maxLots(String code, int side, double price) {
            Market.Instrument i = Market.get().find(code, Market.SH_OPTION);
            if (i == null) {
                return 0;
            }
            if (price <= 0) {
                price = i.lastPrice();
            }
            double per = side == 1 ? price * i.multiplier : marginPerLot(i);
            return per <= 0 ? 0 : (int) Math.max(0, (available() - margin()) / per);
        }

        /** Fills every open order whose limit the market's price has crossed, at that price. */
        public synchronized void match() {
            for (Order o : orders) {
                if (!o.isOpen()) {
                    continue;
                }
                double last = lastPrice(o.code, o.market);
                boolean crossed = !"0".equals(o.priceType) || (o.side == 1 ? last <= o.price : last >= o.price);
                if (last > 0 && crossed) {
                    fill(o, last);
                }
            }
        }

        private void fill(Order o, double at) {
            int quantity = o.quantity - o.filled;
            if (o.openClose != 0) {
                fillOption(o, at, quantity);
                return;
            }
            Position p = position(o.code, o.market);
            if (o.side == 1) {
                frozen -= o.price * quantity;
                // Cash moves by price times quantity alone: no commission or tax is taken, as a
                // real broker's account would charge.
                cash -= at * quantity;
                p.cost = (p.cost * p.quantity + at * quantity) / (p.quantity + quantity);
                p.quantity += quantity;
                // bought shares can be sold from the next trading day
            } else {
                cash += at * quantity;
                p.quantity -= quantity;
                if (p.quantity == 0) {
                    positions.remove(o.market + ":" + o.code);
                }
            }
            o.fillPrice = (o.fillPrice * o.filled + at * quantity) / (o.filled + quantity);
            o.filled += quantity;
            o.status = "已成";
            Deal d = new Deal(o, at, quantity);
            deals.add(d);
        }

        private void fillOption(Order o, double at, int quantity) {
            int direction = (o.side == 1) == (o.openClose == 1) ? 0 : o.covered == 1 ? 2 : 1;
            Position p = position(o.code, o.market, direction);
            int multiplier = p.multiplier();
            if (o.side == 1) {
                frozen -= o.price * quantity * multiplier;
                cash -= at * quantity * multiplier;
            } else {
                cash += at * quantity * multiplier;
            }
            if (o.openClose == 1) {
                p.cost = (p.cost * p.quantity + at * quantity) / (p.quantity + quantity);
                p.quantity += quantity;
                p.available += quantity;
            } else {
                p.quantity -= quantity;
                if (p.quantity == 0) {
                    positions.remove(o.market + ":" + o.code + (direction == 0 ? "" : ":" + direction));
                }
            }
            o.fillPrice = (o.fillPrice * o.filled + at * quantity) / (o.filled + quantity);
            o.filled += quantity;
            o.status = "已成";
            deals.add(new Deal(o, at, quantity));
        }

        /** Cancels an open order; throws with the server's text when it can't be. */
        public synchronized Order cancel(String orderNo) {
            match();
            for (Order o : orders) {
                if (o.no.equals(orderNo)) {
                    if (!o.isOpen()) {
                        throw new IllegalArgumentException("该委托已" + o.status.substring(1) + "，不能撤单");
                    }
                    int rest = o.quantity - o.filled;
                    if (o.openClose != 0) {
                        int direction = (o.side == 1) == (o.openClose == 1) ? 0 : o.covered == 1 ? 2 : 1;
                        Position p = position(o.code, o.market, direction);
                        if (o.side == 1) {
                            frozen -= o.price * rest * p.multiplier();
                        }
                        if (o.openClose == 2) {
                            p.available += rest;
                        } else if (p.quantity == 0) {
                            positions.remove(o.market + ":" + o.code + (direction == 0 ? "" : ":" + direction));
                        }
                    } else if (o.side == 1) {
                        frozen -= o.price * rest;
                    } else {
                        Position p = positions.get(o.market + ":" + o.code);
                        if (p != null) {
                            p.available += rest;
                        }
                    }
                    o.status = o.filled > 0 ? "部撤" : "已撤";
                    return o;
                }
            }
            throw new IllegalArgumentException("委托编号不存在");
        }
    }

    static Accounts get0() {
        return instance;
    }

    public static final class Position {
        public final String code;
        public final int market;
        public int quantity;
        public int available;
        public double cost;
        /** 0 held, 1 written, 2 written covered (options) */
        public int direction;

        Position(String code, int market) {
            this.code = code;
            this.market = market;
        }

        public Market.Instrument instrument() {
            return Market.get().find(code, market);
        }

        /** Units a price applies to: the contract unit of an option, 1 for shares. */
        public int multiplier() {
            Market.Instrument i = instrument();
            return i != null && i.isOption() ? i.multiplier : 1;
        }

        public double value() {
            return (direction != 0 ? -1 : 1) * quantity * lastPrice() * multiplier();
        }

        /** Floating P/L: (last - cost) * quantity * multiplier, the other way for a writer. */
        public double pl() {
            return (direction != 0 ? -1 : 1) * quantity * (lastPrice() - cost) * multiplier();
        }

        /**
         * Margin of a written option per contract: settlement plus the larger of 12% of the
         * underlying less the out-of-the-money amount, and 7% of it (calls; puts on the strike).
         * A covered write holds none.
         */
        public double margin() {
            Market.Instrument i = instrument();
            if (direction != 1 || i == null || !i.isOption()) {
                return 0;
            }
            double u = i.underlyingInstrument().preClose();
            double settle = i.preClose();
            double otm = i.call ? Math.max(i.strike - u, 0) : Math.max(u - i.strike, 0);
            double per = i.call ? settle + Math.max(0.12 * u - otm, 0.07 * u)
                    : Math.min(settle + Math.max(0.12 * u - otm, 0.07 * i.strike), i.strike);
            return per * i.multiplier * quantity;
        }

        public double lastPrice() {
            return Accounts.lastPrice(code, market);
        }

        public String name() {
            return nameOf(code, market);
        }
    }

    public static final class Order {
        public final String no;
        public final String code;
        public final int market;
        /** 1 buy, 2 sell */
        public final int side;
        public final double price;
        public final int quantity;
        /** "0" limit, else the market price type code */
        public final String priceType;
        /** options: 1 open, 2 close (0 for stocks); covered 1 for a covered write */
        public int openClose;
        public int covered;
        public String shareholder = "";
        public String date = LocalDate.now().format(DATE);
        public String time = LocalTime.now().format(TIME);
        public int filled;
        public double fillPrice;
        public String status = "已报";

        Order(String no, String code, int market, int side, double price, int quantity, String priceType) {
            this.no = no;
            this.code = code;
            this.market = market;
            this.side = side;
            this.price = price;
            this.quantity = quantity;
            this.priceType = priceType;
        }

        public boolean isOpen() {
            return "已报".equals(status);
        }

        public String sideText() {
            return side == 1 ? "买入" : "卖出";
        }

        public String openCloseText() {
            return openClose == 1 ? "开仓" : openClose == 2 ? "平仓" : "";
        }

        public boolean isToday() {
            return date.equals(LocalDate.now().format(DATE));
        }
    }

    public static final class Deal {
        public final String no;
        public final Order order;
        public final double price;
        public final int quantity;
        public String date = LocalDate.now().format(DATE);
        public String time = LocalTime.now().format(TIME);

        Deal(Order order, double price, int quantity) {
            this.no = "D" + order.no;
            this.order = order;
            this.price = price;
            this.quantity = quantity;
        }

        public boolean isToday() {
            return date.equals(LocalDate.now().format(DATE));
        }
    }
}

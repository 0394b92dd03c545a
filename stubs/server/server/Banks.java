/*
 * Part of the trade stand-ins (see StandIn.java): bank transfer both ways, bank balance and records
 * [146,40/41/43/44], answered from the account's state, on the options server (银衍转账) and the
 * stock server (银证转账) alike. The bank accounts of each trade account, their passwords and
 * balances come from the data file stubs/server/banks.txt. A transfer moves cash between the
 * bank account's balance and the trade account's cash and is kept as a record. Field keys as the
 * app reads them: 146,40 the accounts (20 code, 21 name, 22 account, 6 currency, 15 its name,
 * 23-27 and 42 the password flags), 146,43 and 146,41 a serial number (10) and the bank balance
 * (33), 146,44 the records (trade_server.ini f_303: 10, 20, 21, 30, 31, 32, 33; 38 direction).
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Banks {

    /** The data file, relative to the project root (set -Dstandin.banks=PATH to use another). */
    static final String FILE = "stubs/server/banks.txt";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

    /**
     * Password flags of every bank account (1 query password, 2 fund password of the bank; 0
     * none): the bank's password for a balance query and for a transfer in, none for a transfer
     * out. The broker's password is the session's.
     */
    private static final int QUERY_BANK_PWD = 1, IN_BANK_PWD = 2, OUT_BANK_PWD = 0;

    /** One bank account of a trade account. */
    static final class Bank {
        final String code;
        final String name;
        final String account;
        final String password;
        double balance;

        Bank(String code, String name, String account, String password, double balance) {
            this.code = code;
            this.name = name;
            this.account = account;
            this.password = password;
            this.balance = balance;
        }
    }

    /** One transfer: 1 bank to the trade account, 0 the other way. */
    static final class Transfer {
        final String no;
        final Bank bank;
        final int direction;
        final double amount;
        final double bankBalance;
        final String time = LocalDateTime.now().format(TIME);

        Transfer(String no, Bank bank, int direction, double amount) {
            this.no = no;
            this.bank = bank;
            this.direction = direction;
            this.amount = amount;
            this.bankBalance = bank.balance;
        }
    }

    private static Map<String, List<Bank>> banks;
    private static final Map<Accounts.Account, List<Transfer>> TRANSFERS = new ConcurrentHashMap<>();

    private Banks() {
    }

    /** Answers the call when it is one of these requests; false otherwise. */
    static boolean answer(TradeService.Call call, Accounts.Account a) throws IOException {
        if (call.main() != 146) {
            return false;
        }
        switch (call.child()) {
            case 40:
                call.reply(accounts(a));
                return true;
            case 43:
                balance(call, a);
                return true;
            case 41:
                transfer(call, a);
                return true;
            case 44:
                call.reply(records(a));
                return true;
            default:
                return false;
        }
    }

    static synchronized List<Bank> banksOf(Accounts.Account a) {
        if (banks == null) {
            banks = new ConcurrentHashMap<>();
            try {
                for (String line : read()) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\\|", -1);
                    banks.computeIfAbsent(f[0].trim(), k -> new ArrayList<>()).add(new Bank(f[1].trim(),
                            f[2].trim(), f[3].trim(), f[4].trim(), Double.parseDouble(f[5].trim())));
                }
            } catch (IOException e) {
                throw new IllegalStateException("stand-in banks file " + FILE + ": " + e);
            }
        }
        List<Bank> list = banks.get(a.id);
        return list == null ? new ArrayList<>() : list;
    }

    private static List<String> read() throws IOException {
        String path = System.getProperty("standin.banks");
        File file = new File(path != null ? path : FILE);
        if (!file.exists()) {
            InputStream in = Banks.class.getResourceAsStream("/banks.txt");
            if (in != null) {
                return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
            }
        }
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /** [146,40]: the bank accounts, with the passwords each business asks for. */
    static Rows accounts(Accounts.Account a) {
        Rows rows = new Rows();
        for (Bank b : banksOf(a)) {
            rows.row().put(20, b.code).put(21, b.name).put(22, b.account).put(6, 0).put(15, "人民币")
                    .put(23, QUERY_BANK_PWD).put(42, 0)
                    .put(24, 0).put(25, OUT_BANK_PWD)
                    .put(26, 0).put(27, IN_BANK_PWD)
                    .put(29, 0);
        }
        return rows;
    }

    /** The bank account the request names: by account (20), else by bank code (14). */
    private static Bank bank(TradeService.Call call, Accounts.Account a) {
        String account = call.text(20).trim();
        String code = call.text(14).trim();
        for (Bank b : banksOf(a)) {
            if (account.isEmpty() ? b.code.equals(code) : b.account.equals(account)) {
                return b;
            }
        }
        return null;
    }

    /** Cash that can leave the trade account: as its funds' 可取资金 (20) say. */
    static double withdrawable(Accounts.Account a) {
        return "options".equals(a.kind) ? Math.max(a.available() - a.margin(), 0) : a.available();
    }

    /** [146,43]: the bank balance (33), after the bank's query password (22). */
    private static void balance(TradeService.Call call, Accounts.Account a) throws IOException {
        Bank b = bank(call, a);
        if (b == null) {
            call.error("银行账号不存在");
            return;
        }
        if (QUERY_BANK_PWD != 0 && !b.password.equals(call.text(22).trim())) {
            call.error("银行密码错误");
            return;
        }
        call.reply(new Rows().row().put(10, Accounts.get().nextNo()).put(20, b.code).put(21, b.name)
                .put(33, Accounts.money(b.balance)));
    }

    /** [146,41]: moves amount 13 in direction 6 (1 bank to trade account, 0 back); serial no in 10. */
    private static void transfer(TradeService.Call call, Accounts.Account a) throws IOException {
        Bank b = bank(call, a);
        if (b == null) {
            call.error("银行账号不存在");
            return;
        }
        int direction = call.number(6);
        double amount = Math.round(StockTradeService.parse(call.text(13)) * 100) / 100.0;
        if (amount <= 0) {
            call.error("转账金额必须大于0");
            return;
        }
        if ((direction == 1 ? IN_BANK_PWD : OUT_BANK_PWD) != 0 && !b.password.equals(call.text(22).trim())) {
            call.error("银行密码错误");
            return;
        }
        if (direction == 1) {
            if (amount > b.balance + 1e-6) {
                call.error("银行余额不足");
                return;
            }
            b.balance -= amount;
            a.cash += amount;
        } else {
            if (amount > withdrawable(a) + 1e-6) {
                call.error("可取资金不足");
                return;
            }
            a.cash -= amount;
            b.balance += amount;
        }
        Transfer t = new Transfer(Accounts.get().nextNo(), b, direction == 1 ? 1 : 0, amount);
        TRANSFERS.computeIfAbsent(a, k -> new ArrayList<>()).add(t);
        call.reply(new Rows().row().put(10, t.no).put(33, Accounts.money(b.balance))
                .put(19, (direction == 1 ? "银行转入" : "转出到银行") + "成功"));
    }

    /** [146,44]: the transfers, newest first. */
    static Rows records(Accounts.Account a) {
        Rows rows = new Rows();
        List<Transfer> list = TRANSFERS.getOrDefault(a, new ArrayList<>());
        for (int k = list.size() - 1; k >= 0; k--) {
            Transfer t = list.get(k);
            rows.row().put(10, t.no).put(20, t.bank.code).put(21, t.bank.name).put(30, t.time)
                    .put(31, Accounts.money(t.amount)).put(32, t.direction == 1 ? "转入成功" : "转出成功")
                    .put(33, Accounts.money(t.bankBalance)).put(38, t.direction);
        }
        return rows;
    }
}

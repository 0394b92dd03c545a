/*
 * Turns RecordSet replies into account data. parseDetail fills account from the first row, and
 * parseShareholders rebuilds the shareholders list from every row. findAccountById then maps a
 * shareholder id to its account string. Both parse methods move the record set's cursor, so a
 * caller reading it afterwards should not rely on its position.
 */
package com.sellalia.common.bean;

import com.sellalia.common.protocol.RecordSet;
import com.sellalia.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoResponse {

    public List<ShareholderAccount> shareholders = new ArrayList<>();

    public AccountDetail account = new AccountDetail();
    /**
     * Reads only the first row, using fixed column positions (for example column 1 for the fund
     * account and 21 for the name). branch, department, level, riskLevel, authType, accountType
     * and authCode are not set here and keep their earlier values.
     */
    public void parseDetail(RecordSet recordSet) {
        recordSet.first();
        account.fundAccount = recordSet.getString(1);
        account.password = recordSet.getString(23);
        account.custodian = recordSet.getString(4);
        account.openDate = recordSet.getInt(34);
        account.status = recordSet.getInt(35);
        account.remark = recordSet.getString(50);
        account.name = recordSet.getString(21);
        account.phone = recordSet.getString(56);
        account.address = recordSet.getString(59);
        account.email = recordSet.getString(57);
        account.idCard = recordSet.getString(58);
        account.zipCode = recordSet.getString(86);
        account.pwdFlag = recordSet.getString(60);
    }

    public void parseShareholders(RecordSet recordSet) {
        // Clearing first makes a repeated call replace the list instead of appending to it.
        shareholders.clear();
        int num = recordSet.getRowCount();
        LogUtils.debug("TAG", " ----- num = " + num);
        for (int i = 0; i < num; i++) {
            // The cursor must be on row i before reading its columns; a reply with zero rows
            // leaves the list empty.
            recordSet.seek(i);
            ShareholderAccount shareholder = new ShareholderAccount();
            shareholder.account = recordSet.getString(5);
            shareholder.id = recordSet.getInt(7);
            shareholder.type = recordSet.getInt(6);
            LogUtils.info("股东:", "" + shareholder.account);
            shareholders.add(shareholder);
        }
    }

    /**
     * On duplicate ids the first match wins. "" (never null) is returned when nothing matches,
     * including before parseShareholders has run.
     */
    public String findAccountById(int id) {
        for (ShareholderAccount shareholder : shareholders) {
            if (id == shareholder.id) {
                return shareholder.account;
            }
        }
        return "";
    }

    /**
     * 股东账号信息
     */
    public class ShareholderAccount {
        /**
         * The id is the key findAccountById matches and comes from column 7; account comes from
         * column 5 and type from column 6.
         */
        public int id;
        public String account;
        public int type;
    }

    /**
     * This is a non-static inner class, so each instance is tied to an AccountInfoResponse object.
     */
    public class AccountDetail {
         public String fundAccount;
         public String name;
         public String password;
         public String custodian;
         public String branch;
         public String department;
         public int level;
         public int riskLevel;
         public int openDate;
         public int status;
         public String remark;
         public String phone;
         public String address;
         public String email;
         public String idCard;
         public String zipCode;
         /**
          * Kept from the login screen: 认证方式, 账户类型 and the 认证口令 typed in.
          */
         public int authType;
         public int accountType;
         public String authCode;
         /**
          * "1" when the server asks for a password change at login
          */
         public String pwdFlag;
    }

}

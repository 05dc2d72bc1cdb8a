/*
 * Writes the logged-in account's five fields into the SDK's user preferences through SPUtils.
 * Other code reads them back by the same keys, for example the token for orders and for the user
 * centre page.
 */
package com.obvanix.pd.account;

import com.obvanix.pd.utils.SPUtils;

/**
 * The logged-in account, saved in the SDK's preferences (SPUtils.getUserInfoSP reads it back).
 */
public class AccountStore {
    private static final AccountStore INSTANCE = new AccountStore();

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    /**
     * Needs PDManager.init to have run, since SPUtils opens the preferences through PDManager's
     * context.
     */
    public void saveAccount(String name, String token, String userid, String type, String accType) {
        SPUtils.setUserInfoSP("account", name);
        SPUtils.setUserInfoSP("token", token);
        SPUtils.setUserInfoSP("userid", userid);
        SPUtils.setUserInfoSP("type", type);
        SPUtils.setUserInfoSP("acc_type", accType);
    }
}

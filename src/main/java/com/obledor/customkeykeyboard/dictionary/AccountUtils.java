package com.obledor.customkeykeyboard.dictionary;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * The email addresses of the accounts on the device.
 */
public final class AccountUtils {

    private AccountUtils() {}

    /**
     * @param includeDuplicates false drops an address that an earlier account already gave
     */
    public static List<String> getDeviceAccountsEmailAddresses(Context context, boolean includeDuplicates) {
        List<String> addresses = new ArrayList<>();
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccounts();
        } catch (SecurityException e) {
            return addresses;
        }
        for (Account account : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()
                    && (includeDuplicates || !addresses.contains(account.name))) {
                addresses.add(account.name);
            }
        }
        return addresses;
    }
}

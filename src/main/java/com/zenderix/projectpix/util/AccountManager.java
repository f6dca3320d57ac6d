/*
 * Stores a CameraDeviceAccount's two credential strings and its approval flag in a private
 * preferences file, and rebuilds an account from that file. The header-name constants double as
 * the preference keys.
 */
package com.zenderix.projectpix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenderix.projectpix.model.CameraDeviceAccount;

public class AccountManager {

    static final String CREDENTIALS_MANAGER_PREFS = "CREDENTIALS_MANAGER_PREFS_KEY";
    static final String APPROVED_KEY = "APPROVED_KEY";
    public static final String CF_CLIENT_ID_HEADER = "CF-Access-Client-ID";
    public static final String CF_CLIENT_SECRET_HEADER = "CF-Access-Client-Secret";

    public static void saveAccount(Context context, CameraDeviceAccount account) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CREDENTIALS_MANAGER_PREFS,
                Context.MODE_PRIVATE);
        // commit() writes synchronously, so a getAccount call made right after this returns sees
        // the new values. The boolean result of commit() is not checked.
        sharedPreferences.edit()
                .putString(CF_CLIENT_ID_HEADER, account.getCFID())
                .putString(CF_CLIENT_SECRET_HEADER, account.getCFSecret())
                .putBoolean(APPROVED_KEY, account.isApproved())
                .commit();
    }

    public static CameraDeviceAccount getAccount(Context context) {
        CameraDeviceAccount account;

        SharedPreferences sharedPreferences = context.getSharedPreferences(CREDENTIALS_MANAGER_PREFS,
                Context.MODE_PRIVATE);

        // If nothing has been saved yet, the account gets two null strings and approved false.
        // Every call builds a new object, so the method never returns null.
        account = new CameraDeviceAccount(
                sharedPreferences.getString(CF_CLIENT_ID_HEADER, null),
                sharedPreferences.getString(CF_CLIENT_SECRET_HEADER, null),
                sharedPreferences.getBoolean(APPROVED_KEY, false));
        return account;
    }

}

package de.fennenex.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The Google account chosen for the e-mail alerts and its OAuth token, kept in the preferences.
 */
class AuthStore {

    private final SharedPreferences prefs;

    AuthStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    String getAccountName() {
        return prefs.getString("auth_account_name", null);
    }

    void setAccountName(String accountName) {
        prefs.edit().putString("auth_account_name", accountName).commit();
    }

    String getToken() {
        return prefs.getString("auth_token", null);
    }

    void setToken(String token) {
        prefs.edit().putString("auth_token", token).commit();
    }
}

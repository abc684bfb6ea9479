package de.fennenex.helper;

import android.content.Context;

// skeleton (issue 6 owns it): only the members AuthActivity, SendMailTask and TokenCallback call
class AuthStore {
    AuthStore(Context context) {
    }

    String getAccountName() {
        return null;
    }

    void setAccountName(String accountName) {
    }

    String getToken() {
        return null;
    }

    void setToken(String token) {
    }
}

/*
 * Gets a Google OAuth token for a stored or chosen account, then starts SendMailTask to send the
 * mail described in the launching intent. If an account and a token are stored, onCreate asks for
 * a token straight away; otherwise it shows the account chooser. onActivityResult then saves the
 * chosen account, drops the old token and asks again. TokenCallback either reports that the user
 * must grant access, which comes back here as request 1993 and retries, or stores the token and
 * calls startMailTask.
 */
package de.fennenex.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.fennenex.R;

public class AuthActivity extends Activity {

    private AccountManager mgr;
    /**
     * Shared with SendMailTask and TokenCallback, which read and write the account name and token
     * through it.
     */
    AuthStore store;

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 1601: account chosen, 1993: user granted the requested access
            if (requestCode == 1601) {
                String acct =
                        data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                store.setAccountName(acct);

                // Invalidating drops the cached token, so the next request issues one for the
                // newly chosen account.
                AccountManager.get(getBaseContext()).invalidateAuthToken(
                        "com.google", store.getToken());
                Log.v("sosmail", "invalidating token............");
                store.setToken(null);
            } else if (requestCode != 1993) {
                return;
            }

            requestToken();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Toast.makeText(getBaseContext(), R.string.AuthActivity, Toast.LENGTH_LONG).show();


        mgr = AccountManager.get(getBaseContext());
        store = new AuthStore(getBaseContext());

        if (store.getAccountName() != null && store.getToken() != null) {

            // the token's callback starts the mail task
            requestToken();

        } else {
            String[] accountTypes = new String[]{"com.google"};

            Intent intent =
                    AccountManager.newChooseAccountIntent(null, null,
                            accountTypes, false, null,
                            null, null, null);

            startActivityForResult(intent, 1601);
        }
    }

    /**
     * The task reads this activity's intent and store, and the activity finishes right after
     * starting it.
     */
    final void startMailTask() {

        new SendMailTask(this, null).execute();
        this.finish();
    }

    private void requestToken() {
        Account userAccount = null;
        String user = store.getAccountName();

        // get the account of the user
        for (Account acct : mgr.getAccountsByType("com.google")) {
            if (acct.name.equals(user)) {
                userAccount = acct;
                break;
            }
        }

        // The "oauth2:" prefix marks an OAuth2 token type; the scopes after it are separated by
        // spaces.
        String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send " +
                "https://www.googleapis.com/auth/gmail.compose " +
                "https://www.googleapis.com/auth/gmail.modify " +
                "https://mail.google.com";

        mgr.getAuthToken(userAccount, SCOPE, null, this,
                new TokenCallback(this, null), null);
    }

}

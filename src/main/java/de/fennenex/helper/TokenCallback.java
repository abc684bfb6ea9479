package de.fennenex.helper;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/*
* Callback to handle the AccountManagerFuture; this receives an Intent, in case
* user authorization is needed (permission by the account owner)
*/

class TokenCallback implements AccountManagerCallback {
    final AuthActivity activity;

    TokenCallback(AuthActivity activity, ConstructorMarker marker)
    {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture future)
    {
        try
        {
            Bundle result = (Bundle)future.getResult();
            Intent intent = (Intent)result.get(AccountManager.KEY_INTENT);
            if (intent != null)
            {
                this.activity.startActivityForResult(intent, 1993);
                return;
            }
            String token = result.getString(AccountManager.KEY_AUTHTOKEN);
            Log.v("sosmail", "Getting new token............");
             this.activity.store.setToken(token);
             this.activity.startMailTask();
        }
        catch (Exception e)
        {
            // cancelled or failed: no token, so no mail; the screen closes
            Log.e("sosmail", "Getting the token failed", e);
            this.activity.finish();
        }
    }
}

/*
 * Sends one mail off the main thread. The text, subject and recipient come from the extras
 * sendEmailAlerts put on AuthActivity's intent, and the account name and token come from the
 * activity's store; all of them are passed to MailSender.
 */
package de.fennenex.helper;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

class SendMailTask extends AsyncTask<Void, Void, Void>
{
    final AuthActivity activity;

    SendMailTask(AuthActivity activity, ConstructorMarker marker)
    {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void[] params)
    {
        Intent intent = activity.getIntent();
        String text = intent.getStringExtra("text");
        String subject = intent.getStringExtra("subject");
        String mailto = intent.getStringExtra("mailto");

        String token = activity.store.getToken();
        String username = activity.store.getAccountName();

        MailSender sender = new MailSender();
        sender.sendMail(subject, text, username, token, mailto);
        Log.v("sosmail", "sent mail " + username);
        return null;
    }
}

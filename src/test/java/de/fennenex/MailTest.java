/*
 * Checks that mail leaves the app over SMTP to a local GreenMail server and reaches each address
 * once. Each test starts the server on a free loopback port and publishes its address through a
 * system property, and the tests rely on the app sending there. The chosen account is set up in
 * both the account manager and the preferences. Activities the app starts are replayed by hand,
 * since Robolectric only records them. Two further tests cover the auth screen when the token
 * request fails and when no account is stored.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.fennenex.helper.AuthActivity;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

    /**
     * The token type the account token is stored under. It has to match what the auth screen
     * requests, or the account manager returns no token.
     */
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send "
            + "https://www.googleapis.com/auth/gmail.compose https://www.googleapis.com/auth/gmail.modify https://mail.google.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private GreenMail smtp;

    @Before
    public void startMailServer() {
        // Port 0 lets the server pick a free port, which the next lines read back.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The password is the same token the account manager hands out, so a login using that
        // token is accepted.
        smtp.setUser("me@gmail.com", "me@gmail.com", "fresh-token");
        System.setProperty("fennenex.smtp_server", "127.0.0.1:" + smtp.getSmtp().getPort());
    }

    @After
    public void stopMailServer() {
        // Clears the property so later tests do not send to a server that has stopped.
        System.clearProperty("fennenex.smtp_server");
        smtp.stop();
    }

    /** The account the user chose earlier, with its token, which the account manager still hands out. */
    private void chosenAccount() {
        Account account = new Account("me@gmail.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, SCOPE, "fresh-token");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("auth_account_name", "me@gmail.com").putString("auth_token", "fresh-token").commit();
    }

    /** Runs the mail screens the app started, as the system would. */
    private void runMailScreens() {
        // Drains every recorded start but builds only AuthActivity. Idling after each one lets its
        // posted token and send work run.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (AuthActivity.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildActivity(AuthActivity.class, next).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void testMailReachesTheAddressSetInTheSettingsOnce() throws Exception {
        chosenAccount();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_email_adr", "contact@example.org").putString("pref_email_subject_name", "Notruf").commit();
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();

        // The settings screen's send action is called directly. Its View argument is null.
        settings.sendMail(null);
        runMailScreens();

        // Waits up to ten seconds for one message. The pause afterwards gives a duplicate time to
        // arrive, so the exact count of one proves a single send.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        Thread.sleep(500);
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("Notruf", mails[0].getSubject());
        assertEquals("contact@example.org", mails[0].getAllRecipients()[0].toString());
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mails[0]).startsWith(app.getString(R.string.pref_email_testmessage)));
    }

    @Test
    public void panicAlarmMailsEachContactOnce() throws Exception {
        chosenAccount();
        // Two contacts have addresses, so the alarm must produce exactly two mails.
        new net.grandcentrix.tray.AppPreferences(app).put("CONTACTONEEMAIL", "anna@example.org");
        new net.grandcentrix.tray.AppPreferences(app).put("CONTACTTWOEMAIL", "ben@example.org");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_smsmessage_panic), "Help!").putString("pref_email_subject_name", "SOS").commit();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        PanicAlarmActivity alarm = Robolectric.buildActivity(PanicAlarmActivity.class).setup().get();
        long now = android.os.SystemClock.uptimeMillis();
        alarm.findViewById(R.id.okbutton).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        runMailScreens();

        assertTrue(smtp.waitForIncomingEmail(10000, 2));
        Thread.sleep(500);
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals(2, mails.length);
        // Recipients are compared as sets because the arrival order is not fixed.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("anna@example.org", "ben@example.org")),
                new java.util.HashSet<>(java.util.Arrays.asList(mails[0].getAllRecipients()[0].toString(), mails[1].getAllRecipients()[0].toString())));
        assertEquals("SOS", mails[1].getSubject());
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(mails[1]).startsWith("Help!"));
    }

    @Test
    public void aFailedTokenRequestClosesTheMailScreen() {
        chosenAccount();
        // With the token invalidated, the auth screen cannot get one and must finish without
        // sending.
        AccountManager.get(app).invalidateAuthToken("com.google", "fresh-token");
        AuthActivity screen = Robolectric.buildActivity(AuthActivity.class,
                new Intent(app, AuthActivity.class).putExtra("mailto", "contact@example.org")).setup().get();
        // The token request completes through the main looper, so idling is needed before
        // isFinishing can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void withoutAnAccountTheChooserIsAsked() {
        // With no stored account, the screen asks the user to choose one through a result request
        // instead of sending.
        AuthActivity screen = Robolectric.buildActivity(AuthActivity.class,
                new Intent(app, AuthActivity.class).putExtra("mailto", "contact@example.org")).setup().get();

        assertEquals(1601, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        assertNull(smtp.getReceivedMessages().length == 0 ? null : "a mail went out");
    }
}

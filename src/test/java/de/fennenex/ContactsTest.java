/*
 * Tests the emergency contacts screen and the alerts it drives. Contacts are entered through
 * AddContactActivity: one is picked from a stub contacts provider and one is typed. Their numbers,
 * names and SMS/call boxes land in the AppPreferences store, and later steps read them back.
 * Messages are sent through a shadowed SmsManager that counts each send. Calls are found as
 * ACTION_CALL intents among started activities and advanced by setting the shadow telephony call
 * state.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;


/** Emergency contacts screen and alert delivery by SMS and call. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Robolectric's SmsManager, which keeps only the last SMS, counting all that go out. It is set
     * for all tests in robolectric.properties: SmsManager.getDefault() is made once for all of them.
     */
    @Implements(SmsManager.class)
    public static class CountingSmsManager extends ShadowSmsManager {
        /**
         * The count is static because one SmsManager serves every test. setUp resets it, so each
         * test counts only its own sends.
         */
        static int sent;

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            // Counts before delegating, so every send is recorded while the parent still keeps the
            // last message's parameters.
            sent++;
            super.sendTextMessage(to, center, text, sentIntent, deliveryIntent);
        }
    }

    /** The phone's contacts: Anna with two numbers and one address. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor rows must have as many values as the projection has columns, or addRow
            // throws. The contact query must therefore ask for two columns, and the phone and
            // address queries for one.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The picked contact's URI ends in id 7 and answers with its id and display name. Any
            // other id gets an empty cursor.
            if (uri.getPath().startsWith("/contacts/7")) {
                cursor.addRow(new Object[]{"7", "anna Berg"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
                cursor.addRow(new Object[]{"+49 30 111"});
                cursor.addRow(new Object[]{"+49 170 2223333"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && "7".equals(args[0])) {
                cursor.addRow(new Object[]{"anna@example.org"});
            }
            // An unmatched query returns an empty cursor rather than null.
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    private AppPreferences tray;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_CALL_LOG);
        tray = new AppPreferences(app);
        // SmsManager.getDefault() is one object for all tests
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        CountingSmsManager.sent = 0;
    }

    @After
    public void tearDown() {
        // WakeLockManager is used through static calls, so what it holds outlives a test. Both
        // calls run after every test, whichever test touched it.
        WakeLockManager.releaseWakeLock();
        WakeLockManager.reenableKeyguard();
    }

    /** The last SMS as "number: text". */
    private static String lastSms() {
        // Reads only the last recorded send, so it throws if nothing has gone out since setUp.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        return sms.getDestinationAddress() + ": " + sms.getText();
    }

    /** How many SMS went out. */
    private int smsCount() {
        return CountingSmsManager.sent;
    }

    private Intent nextCall() {
        Intent i;
        // Consumes started activities until an ACTION_CALL is found, dropping every other intent
        // on the way. It returns null once the queue is empty, so each call sees only intents
        // newer than the last one.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** Contact 1 picked from the phone's contacts (its mobile number), contact 2 typed, contact 3 left empty. */
    private AddContactActivity enterContacts() {
        // Registers the stub for the contacts authority, so the pick result resolves against
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();

        screen.contactOneName.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick as the contacts app would, with the URI of contact 7. The screen then
        // offers that contact's numbers in a dialog.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second row of the phone query, the mobile number. Choosing it makes that
        // number contact 1's number.
        assertEquals("+49 170 2223333", shadowOf(choice).getItems()[1].toString());
        shadowOf(choice).clickOnItem(1);
        screen.contactOneTextCheckBox.performClick();
        screen.contactOneCallCheckBox.performClick();

        screen.contactTwoNumber.performClick();
        AlertDialog typing = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) shadowOf(typing).getView();
        field.setText("call me");
        // Text without digits is refused: the field shows the validation error, the dialog stays
        // open and nothing is stored.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.edit_number_validation), field.getError().toString());
        assertTrue(typing.isShowing());
        assertEquals("", tray.getString("CONTACTTWONUMBER", ""));
        field.setText("0171 4445555");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(typing.isShowing());
        screen.contactTwoTextCheckBox.performClick();
        screen.contactTwoCallCheckBox.performClick();

        assertEquals("A", screen.contactOneInitial.getText().toString());
        assertEquals("anna Berg", screen.contactOneName.getText().toString());
        assertEquals("anna@example.org", screen.contactOneEmail.getText().toString());
        // A typed contact has no name, so its number is shown in the name field with the spaces
        // removed.
        assertEquals("01714445555", screen.contactTwoName.getText().toString());
        assertEquals(app.getString(R.string.tap_to_add_contact), screen.contactThreeName.getText().toString());
        // The picked number is stored with its spaces removed as well.
        assertEquals("+491702223333", tray.getString("CONTACTONENUMBER", ""));
        assertTrue(tray.getBoolean("C2CCBX", false));
        return screen;
    }

    @Test
    public void enteredContactsGetTheInfoSms() throws Exception {
        AddContactActivity screen = enterContacts();
        String info = "You are my emergency contact.";
        ((EditText) screen.findViewById(R.id.et_contacts_smsmessage)).setText(info);
        screen.findViewById(R.id.button_send_info).performClick();
        // The send is confirmed in a dialog, and idling lets the sends that follow the
        // confirmation run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(info, tray.getString("et_contacts_smsmessage", ""));
        // Only contacts 1 and 2 have a number and a ticked SMS box, so two messages go out and
        // contact 2's is last.
        assertEquals(2, smsCount());
        // The sent text carries one trailing space after the message.
        assertEquals("01714445555: " + info + " ", lastSms());
        // the radio's report comes back as a toast
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.pref_sms_sent), ShadowToast.getTextOfLatestToast());
        // anna's address gets the e-mail
        Intent mail;
        // Skips started activities until the one carrying a mailto extra.
        while ((mail = shadowOf(app).getNextStartedActivity()).getStringExtra("mailto") == null) {
        }
        assertEquals("anna@example.org", mail.getStringExtra("mailto"));

        // without its SMS box contact 2 gets none: the last goes to contact 1
        screen.contactTwoTextCheckBox.performClick();
        screen.findViewById(R.id.button_send_info).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, smsCount());
        assertEquals("+491702223333: " + info + " ", lastSms());
    }

    @Test
    public void panicAlarmTextsWithTheMapLinkAndCallsTheCallContactsInOrder() {
        enterContacts();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_smsmessage_panic), "Help!")
                .putBoolean(app.getString(R.string.pref_smscoordinates), true).commit();
        tray.put("POINT_LATITUDE_KEY", 52.5f);
        tray.put("POINT_LONGITUDE_KEY", 13.25f);
        PanicAlarmActivity alarm = Robolectric.buildActivity(PanicAlarmActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // The alarm fires on a touch-up on the OK button, not on a click.
        alarm.findViewById(R.id.okbutton).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        // The text is the panic message, the map link built from the stored latitude and
        // longitude, and a trailing space.
        String text = "Help! http://maps.google.com/maps?q=52.5,13.25 ";
        assertEquals(2, smsCount());
        assertEquals("01714445555: " + text, lastSms());

        // Calls follow contact order. Contact 1 is called first, and no further call starts while
        // the line is off-hook.
        assertEquals("tel:+491702223333", nextCall().getData().toString());
        TelephonyManager phone = (TelephonyManager) alarm.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(nextCall());
        // Returning to idle after off-hook ends that call and starts the next one, to contact 2.
        // Contact 3 has no number, so after contact 2's call nothing more is started.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("tel:01714445555", nextCall().getData().toString());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(nextCall());
        AudioManager audio = (AudioManager) alarm.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone must be switched off again after the last call.
        assertFalse("the last call's speakerphone is off again", audio.isSpeakerphoneOn());
    }

    @Test
    public void aSetContactIsCalledOrDeletedFromItsDialog() {
        // Contact 3 is seeded straight into the store to check that the screen loads a saved
        // contact.
        tray.put("CONTACTTHREENAME", "Bob");
        tray.put("CONTACTTHREENUMBER", "+4930123");
        tray.put("C3TCBX", true);
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        assertTrue(screen.contactThreeTextCheckBox.isChecked());

        // Tapping the initial offers a call. Tapping the name offers, through the neutral button,
        // deletion.
        screen.contactThreeInitial.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tel:+4930123", shadowOf(screen).getNextStartedActivity().getData().toString());

        screen.contactThreeName.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // Deletion empties the number, clears the SMS box and restores the empty look: a plus sign
        // as initial and the no-number text.
        assertEquals("", tray.getString("CONTACTTHREENUMBER", "x"));
        assertFalse(tray.getBoolean("C3TCBX", true));
        assertEquals("+", screen.contactThreeInitial.getText().toString());
        assertEquals(app.getString(R.string.contact_nonumber), screen.contactThreeNumber.getText().toString());
        assertFalse(screen.contactThreeTextCheckBox.isChecked());
    }

    @Test
    public void smsOnCallNeedsAnSmsContactThenAMissedCallWithSpacesGetsThePosition() {
        AddContactActivity screen = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // Turning on SMS-on-call without any contact that has a number and a ticked SMS box shows
        // a toast, flips the switch back and stores false.
        screen.smsOnCallSwitch.setChecked(true);
        assertEquals(app.getString(R.string.please_select_smsnumber), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.smsOnCallSwitch.isChecked());
        assertFalse(tray.getBoolean("key_switch_allow_sms_oncall", true));

        tray.put("CONTACTONENUMBER", "+4917012345");
        tray.put("C1TCBX", true);
        tray.put("POINT_LATITUDE_KEY", 48.25f);
        tray.put("POINT_LONGITUDE_KEY", 11.5f);
        // Clears earlier starts, so the next started service is the one this switch triggers.
        shadowOf(app).clearStartedServices();
        screen.smsOnCallSwitch.setChecked(true);
        assertTrue(tray.getBoolean("key_switch_allow_sms_oncall", false));
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(Reactivate.class.getName(), restarted.getComponent().getClassName());

        // The service is built from the recorded intent, since Robolectric only records the start.
        Robolectric.buildService(Reactivate.class, restarted).create().startCommand(0, 1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing then idle without off-hook counts as a missed call. The caller's number matches
        // the stored one once its spaces are ignored.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+49 170 12345");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        ShadowLooper.idleMainLooper();
        // The reply is the location text, the map link from the stored position, and a trailing
        // space.
        assertEquals("+4917012345: " + app.getString(R.string.sms_text_EMC_location)
                + " http://maps.google.com/maps?q=48.25,11.5 ", lastSms());
    }
}

/*
 * Lets the user fill three contact slots, each kept in the Tray store under keys built as
 * "CONTACT" + ONE/TWO/THREE + NAME, NUMBER or EMAIL, with check-box flags stored under each box's
 * tag. A view tagged 1 to 3 sets currentContact before anything is written, and applyEntry and
 * addNumber build their keys from that field, so it must be set first. A slot with no number opens
 * the system contact picker, and onActivityResult stores the picked name, numbers and addresses.
 * It stores a single entry at once and offers a choice dialog when there are several. showContacts
 * rereads every slot from the store and redraws it after entries are stored. The SMS-on-call
 * switch and the info SMS text are loaded from and saved to the same store.
 */
package de.fennenex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import net.grandcentrix.tray.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Emergency contacts screen: three contacts, taken from the phone's contacts or typed, each with
 * an SMS and a call check box; the info SMS to all and the SMS-on-call switch.
 */
public class AddContactActivity extends AppCompatActivity {

	/**
	 * Indexed with currentContact - 1, so slot 2's number key is "CONTACTTWONUMBER"; a slot
	 * outside 1 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	static final String[] CONTACTS = {"ONE", "TWO", "THREE"};

	TextView contactOneInitial, contactOneName, contactOneNumber, contactOneEmail;
	TextView contactTwoInitial, contactTwoName, contactTwoNumber, contactTwoEmail;
	TextView contactThreeInitial, contactThreeName, contactThreeNumber, contactThreeEmail;
	CheckBox contactOneTextCheckBox, contactOneCallCheckBox;
	CheckBox contactTwoTextCheckBox, contactTwoCallCheckBox;
	CheckBox contactThreeTextCheckBox, contactThreeCallCheckBox;
	Switch smsOnCallSwitch;
	EditText smsMessage;

	/**
	 * The last entry resolved by addNumber or onActivityResult, just before it is applied.
	 */
	String selectedEntry;
	// the contact (1, 2 or 3) being edited
	int currentContact;

	/**
	 * Uses matches(), so the whole string must fit Android's phone pattern, not just a part of it.
	 */
	static boolean isValidNumber(String number) {
		return Patterns.PHONE.matcher(number).matches();
	}

	/** The value stored for an entry: a number or an address without its spaces. */
	String resolveEntry(String entry) {
		// Every whitespace run is removed, so "+49 30 1234" is stored as "+49301234"; this also
		// applies to e-mail addresses.
		return entry.replaceAll("\\s+", "");
	}

	/** Stores an e-mail address or a number for the current contact. */
	void applyEntry(String entry) {
		String key = entry.contains("@") ? "EMAIL" : "NUMBER";
		new AppPreferences(getBaseContext()).put("CONTACT" + CONTACTS[currentContact - 1] + key, entry);
		// Redraws all three slots so the new value shows at once.
		showContacts();
	}

	/** A typed number; a contact without a name takes the number as its name. */
	void addNumber(String number) {
		selectedEntry = resolveEntry(number);
		AppPreferences appPreferences = new AppPreferences(getBaseContext());
		String nameKey = "CONTACT" + CONTACTS[currentContact - 1] + "NAME";
		// The name is written only when empty, so a picked contact keeps its name; a typed "030
		// 1234" on an empty slot becomes name "0301234" with initial "0".
		if (appPreferences.getString(nameKey, "").isEmpty()) {
			appPreferences.put(nameKey, selectedEntry);
		}
		applyEntry(selectedEntry);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reverse slide of the one started in onCreate.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_addcontact);

		// Slide-in; onBackPressed plays the mirrored animation when leaving.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setLogo(R.drawable.icon);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.contacts_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		contactOneInitial = (TextView) findViewById(R.id.contactOneInitial);
		contactOneName = (TextView) findViewById(R.id.contactOneName);
		contactOneNumber = (TextView) findViewById(R.id.contactOneNumber);
		contactOneEmail = (TextView) findViewById(R.id.contactOneEmail);
		contactOneTextCheckBox = (CheckBox) findViewById(R.id.contactOneTextCheckBox);
		contactOneCallCheckBox = (CheckBox) findViewById(R.id.contactOneCallCheckBox);
		contactTwoInitial = (TextView) findViewById(R.id.contactTwoInitial);
		contactTwoName = (TextView) findViewById(R.id.contactTwoName);
		contactTwoNumber = (TextView) findViewById(R.id.contactTwoNumber);
		contactTwoEmail = (TextView) findViewById(R.id.contactTwoEmail);
		contactTwoTextCheckBox = (CheckBox) findViewById(R.id.contactTwoTextCheckBox);
		contactTwoCallCheckBox = (CheckBox) findViewById(R.id.contactTwoCallCheckBox);
		contactThreeInitial = (TextView) findViewById(R.id.contactThreeInitial);
		contactThreeName = (TextView) findViewById(R.id.contactThreeName);
		contactThreeNumber = (TextView) findViewById(R.id.contactThreeNumber);
		contactThreeEmail = (TextView) findViewById(R.id.contactThreeEmail);
		contactThreeTextCheckBox = (CheckBox) findViewById(R.id.contactThreeTextCheckBox);
		contactThreeCallCheckBox = (CheckBox) findViewById(R.id.contactThreeCallCheckBox);
		// Must follow the lookups above, because showContact writes into all of these views.
		showContacts();

		AppPreferences appPreferences = new AppPreferences(getBaseContext());
		smsOnCallSwitch = (Switch) findViewById(R.id.smsOnCallSwitch);
		// Off until the user has turned it on once.
		smsOnCallSwitch.setChecked(appPreferences.getBoolean("key_switch_allow_sms_oncall", false));
		smsOnCallSwitch.setOnCheckedChangeListener(new SmsOnCallSwitchListener(this));

		smsMessage = (EditText) findViewById(R.id.et_contacts_smsmessage);
		// Falls back to the resource text until sendInfoSms has saved an edited message.
		smsMessage.setText(appPreferences.getString("et_contacts_smsmessage", getString(R.string.contacts_message_inform)));
	}

	void showContacts() {
		showContact(1, contactOneInitial, contactOneName, contactOneNumber, contactOneEmail, contactOneTextCheckBox, contactOneCallCheckBox);
		showContact(2, contactTwoInitial, contactTwoName, contactTwoNumber, contactTwoEmail, contactTwoTextCheckBox, contactTwoCallCheckBox);
		showContact(3, contactThreeInitial, contactThreeName, contactThreeNumber, contactThreeEmail, contactThreeTextCheckBox, contactThreeCallCheckBox);
	}

	private void showContact(int contact, TextView initial, TextView name, TextView number, TextView email,
			CheckBox textCheckBox, CheckBox callCheckBox) {
		AppPreferences appPreferences = new AppPreferences(getBaseContext());
		// For contact 1 this is "CONTACTONE", the prefix addNumber, applyEntry and
		// onActivityResult write under.
		String key = "CONTACT" + CONTACTS[contact - 1];
		String nameText = appPreferences.getString(key + "NAME", "");
		String numberText = appPreferences.getString(key + "NUMBER", "");
		// An empty name shows "+" and the add hint instead of an initial.
		if (nameText.isEmpty()) {
			initial.setText("+");
			name.setText(R.string.tap_to_add_contact);
		} else {
			// First character, upper-cased: "anna" gives "A".
			initial.setText(nameText.substring(0, 1).toUpperCase());
			name.setText(nameText);
		}
		if (numberText.isEmpty()) {
			number.setText(R.string.contact_nonumber);
		} else {
			number.setText(numberText);
		}
		email.setText(appPreferences.getString(key + "EMAIL", ""));
		// Keys such as "C2TCBX"; onCheckBoxClicked writes under the view's tag, so a box's tag
		// must equal these keys for its state to reappear here.
		textCheckBox.setChecked(appPreferences.getBoolean("C" + contact + "TCBX", false));
		callCheckBox.setChecked(appPreferences.getBoolean("C" + contact + "CCBX", false));
	}

	/** An empty contact is chosen from the phone's contacts; a set one can be called or deleted. */
	public void selectContact(View view) {
		// The tag must be the string "1", "2" or "3"; anything else makes parseInt or the CONTACTS
		// lookup throw.
		currentContact = Integer.parseInt((String) view.getTag());
		AppPreferences appPreferences = new AppPreferences(getBaseContext());
		String key = "CONTACT" + CONTACTS[currentContact - 1];
		String number = appPreferences.getString(key + "NUMBER", "");
		// The choice rests on the number only: a slot that has a name but no number opens the
		// picker again.
		if (number.isEmpty()) {
			// The slot number is passed as the request code and comes back in onActivityResult,
			// which takes currentContact from it.
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), currentContact);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(appPreferences.getString(key + "NAME", ""))
					.setMessage(number)
					.setPositiveButton(R.string.call, new CallDialogClickListener(this, number))
					.setNeutralButton(R.string.contact_delete, new ResetContactClickListener(this, currentContact))
					.setNegativeButton(R.string.alert_dialog_cancel, new EmptyDialogClickListener(this))
					.show();
		}
	}

	/** The number of a contact typed in. */
	public void typeNumber(View view) {
		// Same tag rule as selectContact.
		currentContact = Integer.parseInt((String) view.getTag());
		EditText numberField = new EditText(this);
		numberField.setInputType(InputType.TYPE_CLASS_PHONE);
		numberField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.contact_type_number)
				.setView(numberField)
				.setNegativeButton(R.string.alert_dialog_cancel, new EmptyDialogClickListener(this))
				.create();
		// The dialog is built with create() rather than show() so that it can be handed to the
		// listener before it appears; the Done key then goes to ContactEditorActionListener.
		numberField.setOnEditorActionListener(new ContactEditorActionListener(this, numberField, dialog));
		dialog.show();
	}

	public void onCheckBoxClicked(View view) {
		// The tag is the preference key, e.g. "C1CCBX", and the stored value is the box's new
		// checked state.
		new AppPreferences(getBaseContext()).put((String) view.getTag(), ((CheckBox) view).isChecked());
	}

	public void sendInfoSms(View view) {
		String message = smsMessage.getText().toString();
		// Saved before the confirmation, so the edited text is kept even if the dialog is
		// cancelled.
		new AppPreferences(getBaseContext()).put("et_contacts_smsmessage", message);
		new AlertDialog.Builder(this)
				.setTitle(R.string.contacts_send_info)
				.setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, new SmsMessageDialogClickListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel, new EmptyDialogClickListener(this))
				.show();
	}

	/** The contact picked: its name, then its number and e-mail address (a choice when it has several). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or an empty result leaves the stored slot unchanged.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// Restores the slot from the request code set in selectContact.
		currentContact = requestCode;
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		if (cursor == null) {
			return;
		}
		// No row for the picked URI: the cursor is closed and nothing is stored.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		String id = cursor.getString(0);
		String name = cursor.getString(1);
		cursor.close();

		AppPreferences appPreferences = new AppPreferences(getBaseContext());
		String key = "CONTACT" + CONTACTS[currentContact - 1];
		// Number and e-mail are cleared first, so values from the contact that used this slot
		// before do not remain when the new one has none.
		appPreferences.put(key + "NAME", name);
		appPreferences.put(key + "NUMBER", "");
		appPreferences.put(key + "EMAIL", "");

		String[] numbers = entries(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
		// With several numbers, storing waits for the user's choice in the dialog; the dialog does
		// not block, so showContacts below runs before that choice.
		if (numbers.length > 1) {
			new AlertDialog.Builder(this).setItems(numbers, new ContactChoiceClickListener(this, numbers)).show();
		} else if (numbers.length == 1) {
			// A single number is stripped of whitespace and stored straight away.
			selectedEntry = resolveEntry(numbers[0]);
			applyEntry(selectedEntry);
		}
		String[] emails = entries(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, id);
		// The number and e-mail dialogs can both be open at the same time when the contact has
		// several of each.
		if (emails.length > 1) {
			new AlertDialog.Builder(this).setItems(emails, new ContactChoiceDialogListener(this, emails)).show();
		} else if (emails.length == 1) {
			// The "@" in the address makes applyEntry store it under EMAIL.
			selectedEntry = resolveEntry(emails[0]);
			applyEntry(selectedEntry);
		}
		// Shows the name and any single entries now; entries picked from a dialog appear when they
		// are applied.
		showContacts();
	}

	/**
	 * Returns every value of column for the contact id in cursor order; a null cursor gives an
	 * empty array.
	 */
	private String[] entries(android.net.Uri uri, String column, String contactIdColumn, String contactId) {
		List<String> entries = new ArrayList<>();
		// The id is bound through the "?" placeholder rather than joined into the selection text.
		Cursor cursor = getContentResolver().query(uri, new String[]{column}, contactIdColumn + " = ?",
				new String[]{contactId}, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				entries.add(cursor.getString(0));
			}
			cursor.close();
		}
		return entries.toArray(new String[0]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow behaves like back, including the slide animation.
		if (android.R.id.home == item.getItemId()) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

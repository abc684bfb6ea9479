/*
 * Accepts a phone number typed into a dialog's edit field when the keyboard's Done action fires: a
 * valid number is added to the activity and the dialog closed, otherwise the field shows a
 * validation error.
 */
package de.fennenex;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

class ContactEditorActionListener implements TextView.OnEditorActionListener {
	final AddContactActivity activity;
	final EditText numberField;
	final Dialog dialog;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Surrounding spaces are trimmed before validation.
			String number = this.numberField.getText().toString().trim();
			// number cleanup and validation
			if (AddContactActivity.isValidNumber(number)) {
				this.activity.addNumber(number);
				this.dialog.dismiss();
				// True marks the action as handled; other actions and invalid numbers return
				// false.
				return true;
			} else {
				this.numberField.setError(this.activity.getString(R.string.edit_number_validation));
			}
		}
		return false;
	}

	ContactEditorActionListener(AddContactActivity addContactActivity, EditText editText, Dialog dialog) {
		this.activity = addContactActivity;
		this.numberField = editText;
		this.dialog = dialog;
	}

}

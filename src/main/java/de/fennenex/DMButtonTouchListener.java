/*
 * Drives the dead-man button on DMButtonActivity through touch events. Each press and each release
 * checks AlarmStore.noSmsContact again, so a newly added contact takes effect on the next touch.
 * Cancel and outside events clear the touched view's background, and any other event type returns
 * false so other handlers can process it.
 */
package de.fennenex;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;


/**
 * Press turns the button yellow; release turns it red and calls alarm(). Both steps are skipped
 * while AlarmStore.noSmsContact returns true.
 */
class DMButtonTouchListener implements View.OnTouchListener {
    final DMButtonActivity activity;
    final Button button;


    DMButtonTouchListener(DMButtonActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                boolean rc = AlarmStore.noSmsContact(this.activity
                        .getBaseContext());
                if (!rc) {
                    this.button.setBackgroundColor(Color.YELLOW);
                    this.button
                            .setText(R.string.dm_button_text2);
                    this.button.setTextColor(Color.BLACK);
                } else {
                    // The short toast on press is the only feedback; a release shows nothing when
                    // there is no contact.
                    Toast.makeText(this.activity.getApplicationContext(),
                            R.string.please_select_smsnumber, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case MotionEvent.ACTION_UP:

                boolean rc = AlarmStore.noSmsContact(this.activity
                        .getBaseContext());
                if (!rc) {
                    this.button.setBackgroundColor(Color.RED);
                    this.button
                            .setText(R.string.dm_button_text3);
                    this.button.setTextColor(Color.WHITE);

                    // alarm() runs only on release, after the button turns red, so lifting the
                    // finger is what triggers it.
                    this.activity.alarm();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:

                // Passing null removes the background entirely, so the yellow from the press does
                // not remain.
                v.setBackgroundDrawable(null);
                break;

            default:
                return false;
        }
        // Returning true consumes down, up, cancel and outside events, so later events of the same
        // gesture keep arriving here.
        return true;
    }
}

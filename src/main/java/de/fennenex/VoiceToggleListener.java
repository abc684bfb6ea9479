/*
 * Handles the voice activation switch, keeping the tray value togglebtn_onoff_voice in step with
 * it and starting or stopping SpeechActivationService. Without an SMS contact or without speech
 * recognition, it forces the setting off. A NullPointerException anywhere in the handler shows an
 * error toast.
 */
package de.fennenex;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.Toast;

import de.fennenex.voiceactivation.SpeechActivationService;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.Preferences;

class VoiceToggleListener implements CompoundButton.OnCheckedChangeListener {
    final VoiceActivity activity;

    VoiceToggleListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try  {
            final Preferences pref = new AppPreferences(activity.getBaseContext());
            // if no phone number selected
            if (AlarmStore.noSmsContact(activity.getBaseContext())){
                Toast.makeText(activity.getApplicationContext(), R.string.please_select_smsnumber, Toast.LENGTH_LONG).show();
                pref.put("togglebtn_onoff_voice", false);
                // If voiceSwitch was checked, setChecked(false) fires its change listener again;
                // when that is this listener, the second pass takes this same branch.
                activity.voiceSwitch.setChecked(false);
                activity.voiceEnabled = false;
            }
            else {
                final Boolean speech = AlarmStore.speechAvailable(activity.getBaseContext());
                if (speech) {
                    // Reads voiceSwitch rather than the isChecked argument.
                    if(activity.voiceSwitch.isChecked()){
                        pref.put("togglebtn_onoff_voice", true);
                        final Intent intent = new Intent(activity.getBaseContext(), SpeechActivationService.class);
                        activity.getBaseContext().startService(intent);
                    } else {
                        pref.put("togglebtn_onoff_voice", false);
                        activity.stopService(new Intent(activity.getBaseContext(), SpeechActivationService.class));
                    }
                } else {
                    // Without speech the service is stopped and the setting stored off, but the
                    // switch itself stays as it is.
                    pref.put("togglebtn_onoff_voice", false);
                    final Intent intent = new Intent(activity.getBaseContext(), SpeechActivationService.class);
                    activity.getBaseContext().stopService(intent);
                    Toast.makeText(activity.getBaseContext(), activity.getString(R.string.no_speech_available), Toast.LENGTH_LONG).show();
                }
            }
        } catch (NullPointerException ex) {
            Toast.makeText(activity.getApplicationContext(), "ERROR: open Dialog", Toast.LENGTH_LONG).show();
        }
    }
}

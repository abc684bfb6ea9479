/*
 * Follows one outgoing call from CallDialer. Going off-hook while the dialer waits for an answer
 * turns the speakerphone on. Going idle after that restores normal audio, stops listening and
 * dials the following number.
 */
package de.fennenex.helper;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import de.fennenex.AlarmStore;

import java.util.List;

public class CallStateListener extends PhoneStateListener {
    final CallDialer dialer;

    Context context;

    public CallStateListener(CallDialer dialer, Context context)
    {
        this.dialer = dialer;
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        super.onCallStateChanged(state, incomingNumber);
        // The idle state also arrives right after registration, before the call starts;
        // speakerActive is still false then, so it is ignored.
        if (state == TelephonyManager.CALL_STATE_IDLE)
        {
            // call ended: restore audio and dial the next number
            if (dialer.speakerActive)
            {
                dialer.speakerActive = false;
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                dialer.telephonyManager.listen(dialer.listener, PhoneStateListener.LISTEN_NONE);
                dialer.nextIndex += 1;
                List allNumbers = AlarmStore.callUris(context);
                // With three numbers, indexes 0, 1 and 2 are dialed; after the third call
                // nextIndex becomes 3 and dialing stops.
                if (dialer.nextIndex < allNumbers.size()) {
                    dialer.dialNumber(context, dialer.nextIndex);
                }
            }
        }
        else if ((state == TelephonyManager.CALL_STATE_OFFHOOK) && (dialer.waitingForAnswer))
        {
            // call started: switch to the speakerphone
            dialer.waitingForAnswer = false;
            dialer.speakerActive = true;
            try
            {
                // A half-second pause comes before the audio mode changes; an interrupt just
                // shortens it.
                Thread.sleep(500L);
            }
            catch (InterruptedException ignored) {}
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(true);

        }
    }
}

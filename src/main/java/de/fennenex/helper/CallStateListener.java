package de.fennenex.helper;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;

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
        if (state == 0)
        {
            // call ended: restore audio and dial the next number
            if (dialer.speakerActive)
            {
                dialer.speakerActive = false;
                AudioManager audioManager = (AudioManager)context.getSystemService("audio");
                audioManager.setMode(0);
                audioManager.setSpeakerphoneOn(false);
                dialer.telephonyManager.listen(dialer.listener, 0);
                dialer.nextIndex += 1;
                List allNumbers = AlarmStore.callUris(context);
                if (dialer.nextIndex < allNumbers.size()) {
                    dialer.dialNumber(context, dialer.nextIndex);
                }
            }
        }
        else if ((state == 2) && (dialer.waitingForAnswer))
        {
            // call started: switch to the speakerphone
            dialer.waitingForAnswer = false;
            dialer.speakerActive = true;
            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException ignored) {}
            AudioManager audioManager = (AudioManager)context.getSystemService("audio");
            audioManager.setMode(2);
            audioManager.setSpeakerphoneOn(true);

        }
    }
}

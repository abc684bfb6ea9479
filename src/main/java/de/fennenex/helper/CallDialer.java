/*
 * Places emergency calls to the AlarmStore numbers one after another. dialNumber calls the given
 * index and attaches a new CallStateListener, which reads and updates this object's flags and
 * nextIndex to turn on the speaker and dial the next number.
 */
package de.fennenex.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import de.fennenex.AlarmStore;

import java.util.List;

public class CallDialer
{
  CallStateListener listener;
  TelephonyManager telephonyManager;
  boolean waitingForAnswer = false;
  boolean speakerActive = false;
  int nextIndex = 0;

  public void dialNumber(Context context, int index) {
      List allNumbers = AlarmStore.callUris(context);

    if (allNumbers.size() != 0)
    {
      this.listener = new CallStateListener(this, context);
      this.telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
      this.telephonyManager.listen(this.listener, PhoneStateListener.LISTEN_CALL_STATE);
      // Set before the call starts, so only an off-hook change after this point turns the speaker
      // on.
      this.waitingForAnswer = true;
      Intent callIntent = new Intent(Intent.ACTION_CALL);
      callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
      callIntent.setData(Uri.parse("" + allNumbers.get(index))); context.startActivity(callIntent);
    }
  }
}

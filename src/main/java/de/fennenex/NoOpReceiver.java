/*
 * Broadcast receiver that ignores every broadcast and does not keep its constructor argument.
 */
package de.fennenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoOpReceiver
  extends BroadcastReceiver
{
  NoOpReceiver(Reactivate reactivate)
  {
  }
  
  public void onReceive(Context ctx, Intent intent)
  {
  }
}

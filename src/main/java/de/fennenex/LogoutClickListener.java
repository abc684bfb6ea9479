/*
 * Dialog button handler that clears the "agreed" flag and then runs the activity's exit menu
 * action as if the user had picked it.
 */
package de.fennenex;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LogoutClickListener
  implements DialogInterface.OnClickListener
{
  LogoutClickListener(ShowLicenseDialog showLicenseDialog, SharedPreferences prefs)
  {    
    this.activityHolder = showLicenseDialog;
    this.preferences = prefs;
  }
  
 final ShowLicenseDialog activityHolder;
 final SharedPreferences preferences;
 
  public void onClick(DialogInterface dialog, int button)
  {
    SharedPreferences.Editor editor = this.preferences.edit();
    editor.putBoolean("agreed", false);
    editor.commit();

    // The activity's menu must already be built, because findItem is called on it.
    activityHolder.activity.onOptionsItemSelected(activityHolder.activity.menu.findItem(R.id.action_exit));
  }
}

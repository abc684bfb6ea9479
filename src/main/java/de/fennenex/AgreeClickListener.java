/*
 * Dialog button handler that records the user's agreement by writing true under "agreed" in the
 * given preferences and committing it synchronously; the dialog argument is not stored.
 */
package de.fennenex;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AgreeClickListener
  implements DialogInterface.OnClickListener
{
  AgreeClickListener(ShowLicenseDialog showLicenseDialog, SharedPreferences prefs)
  {
    this.preferences = prefs;
  }
    
  final SharedPreferences preferences;

  public void onClick(DialogInterface dialog, int button)
  {
    SharedPreferences.Editor editor = this.preferences.edit();
    editor.putBoolean("agreed", true);
    editor.commit();
  }
}

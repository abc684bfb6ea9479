/*
 * Posts an ongoing notification with the user's emergency details from AppPreferences on any
 * broadcast, unless the lockscreen-userinfo setting is off; it defaults to on. All context,
 * strings and resources come from the Reactivate instance given at construction, not from the
 * Context passed to onReceive. The notification is posted under a fixed id, so each broadcast
 * replaces the previous one instead of adding another.
 */
package de.fennenex;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.grandcentrix.tray.AppPreferences;

class UserInfoNotificationReceiver
  extends BroadcastReceiver
{
  UserInfoNotificationReceiver(Reactivate reactivate)
    {
    this.reactivate = reactivate;
  }
  
  final Reactivate reactivate;
  
  public void onReceive(Context ctx, Intent intent)
  {
    	AppPreferences appPreferences = new AppPreferences(this.reactivate.getBaseContext());
    	// The setting defaults to true, so a user who never touched it still gets the
    	// notification.
    	if( appPreferences.getBoolean(this.reactivate.getString(R.string.pref_show_lockscreen_userinfo), true))
    	{
	      NotificationManager notifyManager =(NotificationManager)this.reactivate.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
	      NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this.reactivate.getBaseContext(), "default");
	      notifyBuilder.setSmallIcon(R.drawable.icon);
	      notifyBuilder.setWhen(System.currentTimeMillis());
	      notifyBuilder.setColor(reactivate.getResources().getColor(R.color.colorAccent));
	      // An ongoing notification cannot be swiped away by the user.
	      notifyBuilder.setOngoing(true);
	      notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
	      notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
	      // Sound and vibration are switched off. onlyAlertOnce keeps reposts under the same id
	      // from alerting again.
	      notifyBuilder.setSound(null);
	      notifyBuilder.setVibrate(null);
	      notifyBuilder.setOnlyAlertOnce(true);
	      notifyBuilder.setContentTitle(this.reactivate.getString(R.string.notification_userinfo_title));
	      notifyBuilder.setContentText(this.reactivate.getString(R.string.notification_userinfo_message));
	
	      NotificationCompat.BigTextStyle bTextStyle = new NotificationCompat.BigTextStyle(notifyBuilder);
	      
	      bTextStyle.setBigContentTitle(this.reactivate.getString(R.string.notification_userinfo_title));
	      bTextStyle.bigText(this.reactivate.getString(R.string.notification_userinfo_message));
	      bTextStyle.setSummaryText("");
	
	      
	      
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		    
			// Each field falls back to its default string resource when nothing is stored under
			// its key.
			String owner = appPreferences.getString(this.reactivate.getString(R.string.pref_key_userinfo_owner), this.reactivate.getString(R.string.pref_userinfo_owner_default));
		    String medical = appPreferences.getString(this.reactivate.getString(R.string.pref_key_userinfo_medical), this.reactivate.getString(R.string.pref_userinfo_medical_default));
		    String medicine = appPreferences.getString(this.reactivate.getString(R.string.pref_key_userinfo_medicine), this.reactivate.getString(R.string.pref_userinfo_medicine_default));
		    String emcontact_name = appPreferences.getString(this.reactivate.getString(R.string.pref_key_userinfo_emcontact_name), this.reactivate.getString(R.string.pref_userinfo_emcontact_name_default));
			String emcontact_tel = appPreferences.getString(this.reactivate.getString(R.string.pref_key_userinfo_emcontact_tel), this.reactivate.getString(R.string.pref_userinfo_emcontact_tel_default));
		    
			
		        // There are seven lines in a fixed order. The owner line comes first, then
		        // medical, medicine and emergency contact, each as a "# " header followed by its
		        // value. The contact is written as number then name, so tel "555-0100" and name
		        // "Sam" give "555-0100 Sam".
		        String infoLines[] = { 
		    			new String( new StringBuilder("# ").append(this.reactivate.getString(R.string.pref_userinfo_owner_title)).append(" ").append(owner).toString() ),
		    			new String( new StringBuilder("# ").append(this.reactivate.getString(R.string.pref_userinfo_medical_title)).toString()),
		    			new String(medical),
		    			new String( new StringBuilder("# ").append(this.reactivate.getString(R.string.pref_userinfo_medicine_title)).toString()),
		    			new String(medicine), 
		    			new String( new StringBuilder("# ").append(this.reactivate.getString(R.string.pref_userinfo_emcontact_name_title)).toString()), 
		    			new String( new StringBuilder(emcontact_tel).append(" ").append(emcontact_name).toString()) };
		
		        inboxStyle.setBigContentTitle(this.reactivate.getString(R.string.notification_userinfo_title_detail));
		                
		        for (int i=0; i < infoLines.length; i++) {
		        
		            inboxStyle.addLine( infoLines[i]);
		        }
	      
	      
		  // The InboxStyle set here becomes the builder's style, so these lines are what the
		  // expanded notification shows.
		  notifyBuilder.setStyle(inboxStyle);
		  
	      // The constant id makes later posts update this notification in place rather than
	      // stacking new ones.
	      notifyManager.notify(5488, notifyBuilder.build());
      }
  }

}

/*
 * Screen for starting panic alarms and switching the background panic service on or off. Its three
 * buttons are wired to PanicClickListener, each with a different alarm activity class. A toolbar
 * switch mirrors the stored "togglebtn_onoff" flag and hands changes to PanicToggleListener.
 * serviceEnabled is loaded when the menu is built. It is checked again on every resume, where the
 * service is started, or the flag is cleared if no SMS contact is set.
 */
package de.fennenex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import net.grandcentrix.tray.AppPreferences;

public class PanicActivity extends AppCompatActivity {
   
    boolean serviceEnabled;
    Switch onOffSwitch;

    /**
     * The wake lock is taken before the launch. NEW_TASK is required because the activity is
     * started from the base context rather than the activity itself. SINGLE_TOP reuses an alarm
     * activity already on top instead of stacking a second one.
     */
    static void startPanicAlarm(android.app.Activity activity, Class<?> alarmActivity)
    {
        WakeLockManager.acquireWakeLock(activity.getBaseContext());
        Intent alarmIntent = new Intent(activity.getBaseContext(), alarmActivity);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.getBaseContext().startActivity(alarmIntent);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation that pairs with the slide-in set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
    
    
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView( R.layout.activity_panic );

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);        
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.icon_p);        
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_Panic);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        
        final LocationManager manager;
        
        manager = (LocationManager)getBaseContext().getSystemService(Context.LOCATION_SERVICE);
        manager.isProviderEnabled( LocationManager.GPS_PROVIDER );

       final  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try 
        {
        	// This is called only to catch a NullPointerException while reading the SMS contact,
        	// and that case is reported as a toast.
        	AlarmStore.noSmsContact(this.getBaseContext()).booleanValue();
        } 
        catch (NullPointerException e) 
        {
       	 Toast.makeText( this, "Error read PhoneNumber", Toast.LENGTH_LONG ).show();	
		}
        Button startButton = (Button) this.findViewById(R.id.button1);
        // The three buttons differ only in the alarm activity class handed to PanicClickListener.
        startButton.setOnClickListener(new PanicClickListener( this, PanicAlarmActivity.class ) );
        findViewById(R.id.button_timer).setOnClickListener(new PanicClickListener( this, PanicAlarmActivityTimer.class ) );
        findViewById(R.id.button_silent).setOnClickListener(new PanicClickListener( this, SilentPanicAlarmActivity.class ) );
    }

    

    @Override
    protected Dialog onCreateDialog ( int id )
    {
        // Only id 0 builds a dialog, the info box. Any other id returns null.
        switch (id)
        {
            case 0:
            {
                final TextView infoText = new TextView(this);
                infoText.setText(R.string.info);
                infoText.setPadding(15, 15, 15, 15);
                infoText.setTextColor(Color.WHITE);
                infoText.setTextSize(14);
                Linkify.addLinks(infoText, Linkify.ALL);
                // This stays empty if the package lookup fails, so the title is then just the app
                // name. With versionName "2.1", the title becomes the app name followed by "
                // v2.1".
                String versionName = "";
                PackageManager manager = this.getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(FenneNexActivity.class.getPackage().getName(), 0);
                    versionName = " v" + info.versionName;
                }
                catch (NameNotFoundException e) {}

                AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(getString(R.string.app_name) + versionName).setView(infoText).setPositiveButton(android.R.string.ok, new PanicDialogClickListener(this)).create();                                

                return dialog;
            }

            default:
            {
                return null;
            }
        }
    }
    
    /**
     * This is also where serviceEnabled is read from the stored flag, defaulting to false, and
     * where the service is started if the flag is set. onResume relies on this field.
     */
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_panic_tb_ab, menu);
        MenuItem menuItem = menu.findItem(R.id.onoffbutton);
        View actionView = menuItem.getActionView();     
        // The switch sits inside the menu item's action view, so it exists only after this method
        // runs.
        onOffSwitch = (Switch) actionView.findViewById(R.id.onoffbutton_1);
        
        AppPreferences appPreferences = new AppPreferences( this.getBaseContext() );
        serviceEnabled = appPreferences.getBoolean( "togglebtn_onoff", false );

    	
        // The checked state is set before the listener is attached, so this initial sync does not
        // reach PanicToggleListener.
        onOffSwitch.setChecked( serviceEnabled );
        if(serviceEnabled)
        {
        	Intent serviceIntent = new Intent( this.getBaseContext(), PanicService.class);
    	    this.getBaseContext().startService(serviceIntent);
        }

        onOffSwitch.setOnCheckedChangeListener(new PanicToggleListener( this ));

        return true;
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int itemId = item.getItemId();

        // The toolbar's up arrow is handled like the back key, so it gets the same exit animation.
        if( (android.R.id.home == itemId) ) 
        {
                onBackPressed();
                return true;
        }
        else 
        {
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
  
    @Override
    protected void onResume() 
    {
        super.onResume();              
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);    
        invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()  
        supportInvalidateOptionsMenu();                
        try {
        	AlarmStore.noSmsContact(this.getBaseContext()).booleanValue();
        } 
        catch (NullPointerException e) 
        {
        	;
		}

        // serviceEnabled holds the value read in onCreateOptionsMenu. Until that method has run,
        // the field is false and nothing is started here.
        if(serviceEnabled)
        {
        	Intent serviceIntent = new Intent(this.getBaseContext(), PanicService.class);
    	    this.getBaseContext().startService(serviceIntent);
        }
        
        try {
        	net.grandcentrix.tray.core.Preferences prefList = new AppPreferences( this.getBaseContext() );

	        // Without an SMS contact the service is turned off: the stored flag, the switch and
	        // the field are all reset, and a toast asks the user to choose a number.
	        if(AlarmStore.noSmsContact(this.getBaseContext()))
	        {
				Toast.makeText( getApplicationContext(), R.string.please_select_smsnumber, Toast.LENGTH_LONG ).show();	
				prefList.put( "togglebtn_onoff", false);
				// The listener is already attached here, so unchecking a checked switch also
				// reaches PanicToggleListener. If the menu is not built yet, onOffSwitch is null
				// and the catch below absorbs the exception.
				onOffSwitch.setChecked(false);
				serviceEnabled = false;
	        }
        } 
        catch (NullPointerException e) 
        {
			;
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }      
}

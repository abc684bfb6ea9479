/*
 * Runs the app's main screen. onCreate initialises the ads and analytics SDKs and starts the
 * Reactivate service, whether or not the permission request is granted. It then styles the buttons
 * and reacts to a changed app version. It also sets up ads for non-premium users, starts the
 * billing helper and applies promo codes. onResume rereads the emergency numbers and premium state
 * and recolours the feature buttons through updateButtonColors, which also starts or stops the
 * Bluetooth LE service. The flashlight handlers share the flashlightOn field with onDestroy. The
 * exit menu item stops the services, cancels the Reactivate alarm and closes the app.
 */
package de.fennenex;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import de.fennenex.request.BillingHelper;
import de.fennenex.request.BillingResult;
import de.fennenex.helper.AlertSender;
import de.fennenex.itracing2.BluetoothLEService;
import de.fennenex.itracing2.devices.DevicesActivity;
import de.fennenex.itracing2.receivers.LinkBackground;
import de.fennenex.nearbyPOI.NearbyPOIActivity;
import de.fennenex.reminder.LicencesActivity;
import de.fennenex.reminder.ReminderService;
import de.fennenex.reminder.Remindly_Main_Activity;
import de.fennenex.sleeptimer.SleepTimerActivity;
import de.fennenex.sleeptimer.SleepTimerService;
import de.fennenex.sleeptimer.TimerResetService;
import de.fennenex.voiceactivation.SpeechActivationService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.grandcentrix.tray.AppPreferences;

/**
 * Startet alle Activities und Services.
 */

public class FenneNexActivity extends AppCompatActivity
{

	private Camera camera = null;
	/**
	 * Created in onCreate with the key built there; onDestroy disposes it and sets it to null, so
	 * a second onDestroy cannot dispose it twice.
	 */
	BillingHelper billing;
	// the store key, for the premium screen's billing helper
	static String billingKey;
	/**
	 * Read in onCreate from the "premium" tray preference, but only when
	 * AlertSender.isCountryAllowed is false, and always reread in onResume with a default of
	 * false; it decides the title and whether an interstitial is loaded.
	 */
	boolean premium = false;
	/**
	 * Only touched by the exit menu item, which unregisters it when it is non-null.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Holds the infinite red/grey text-colour animation of the user button; updateButtonColors
	 * ends it before setting a new colour, since a running animator would keep overwriting that
	 * colour.
	 */
	ObjectAnimator blinkAnimator;
	/**
	 * Version string stored under "version" in the default preferences, or "" when none has been
	 * stored yet.
	 */
	private String savedVersion;
	/**
	 * This package's versionName; it stays null if the package lookup in onCreate fails.
	 */
	String versionName;
	/**
	 * Kept from onCreateOptionsMenu so onActivityResult can look up the exit item; it is null
	 * until the options menu has been created.
	 */
	Menu menu;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Mirrors the torch state as last set by turnOnFlashlight/turnOffFlashlight; onDestroy reads
	 * it to switch the torch off.
	 */
	Boolean flashlightOn = false;
	/**
	 * Created only in onCreate for non-premium users when AlertSender.isCountryAllowed is false;
	 * in every other case it stays null.
	 */
	InterstitialAd interstitialAd;
	/**
	 * Reset to false in onCreate before the promo check, set to true when a promo code matches,
	 * and in onResume simply set equal to premium.
	 */
	boolean isPromo;
	/**
	 * Raw "promocode" tray preference, defaulting to "".
	 */
	String promoCode;

	// weak references to every created instance of this activity
	private static ArrayList< WeakReference< Activity > > activityRefs = new ArrayList< WeakReference< Activity > >();

	/**
	 * Shows the interstitial only once it has finished loading, otherwise does nothing; the
	 * activity's interstitialAd must already exist, which onCreate guarantees only for non-premium
	 * users in a country not allowed by AlertSender.
	 */
	static void showInterstitialAd( FenneNexActivity activity )
	{
		if ( activity.interstitialAd.isLoaded() )
		{
			activity.interstitialAd.show();
		}
	}

	/**
	 * Runs the one-time setup in a fixed order: layout and SDKs, permissions and the Reactivate
	 * service, fonts and number labels, version check, ads, billing and promo codes, alarm sound
	 * default, then the rating and licence dialogs.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.main );

		// Initialises the mobile ads SDK before any interstitial is requested further down in this
		// method.
		MobileAds.initialize( getApplicationContext(),
				"ca-app-pub-0000000000000000/0000000000", null );

		// The Facebook SDK is initialised first because activateApp below logs through it.
		FacebookSdk.sdkInitialize( getApplicationContext() );

		AppEventsLogger.activateApp( getApplication() );

		// force portrait mode
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// Slides this screen in from the left; onBackPressed plays the matching right-hand
		// animation when it leaves.
		overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );

		// define the toolbar view
		final Toolbar toolbar = ( Toolbar ) findViewById( R.id.toolbar );

		// set the toolbar menu
		setSupportActionBar( toolbar );
		toolbar.setLogo( R.drawable.icon );

		// Both branches below build the same intent, so the Reactivate service is started even
		// when permissions are still missing.
		Intent reactivateIntent;

		// True only when every listed permission is already granted; a single denied one sends the
		// whole list to the request below.
		if ( ContextCompat.checkSelfPermission( this,
				Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.SEND_SMS ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.VIBRATE ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.WAKE_LOCK ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.INTERNET ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.WRITE_SETTINGS ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.RECEIVE_BOOT_COMPLETED ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.WRITE_CONTACTS ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.ACCESS_NETWORK_STATE ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.CALL_PHONE ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.READ_CONTACTS ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.SYSTEM_ALERT_WINDOW ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.BLUETOOTH ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.BLUETOOTH_ADMIN ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.MODIFY_AUDIO_SETTINGS ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.ACCESS_NOTIFICATION_POLICY ) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission( this,
						Manifest.permission.SET_ALARM ) == PackageManager.PERMISSION_GRANTED
				)
		{
			reactivateIntent = new Intent( this, Reactivate.class );
		} else
		{
			// The request is asynchronous with request code 0, so onCreate carries on at once
			// instead of waiting for the user's answer.
			ActivityCompat.requestPermissions( this, new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.SEND_SMS,
					Manifest.permission.VIBRATE,
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.INTERNET,
					Manifest.permission.WRITE_SETTINGS,
					Manifest.permission.RECEIVE_BOOT_COMPLETED,
					Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.CALL_PHONE,
					Manifest.permission.READ_CALL_LOG,
					Manifest.permission.SYSTEM_ALERT_WINDOW,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.BLUETOOTH,
					Manifest.permission.BLUETOOTH_ADMIN,
					Manifest.permission.MODIFY_AUDIO_SETTINGS,
					Manifest.permission.ACCESS_NOTIFICATION_POLICY,
					Manifest.permission.SET_ALARM }

					, 0 );

			reactivateIntent = new Intent( this, Reactivate.class );

		}

		// Started on every onCreate; the exit menu item later cancels its alarm and stops it.
		startService( reactivateIntent );

		// Tray-backed preferences, a separate store from the default SharedPreferences; keys such
		// as "premium", "promocode" and the contact entries live here.
		AppPreferences preferences = new AppPreferences( getBaseContext() );

		// Icon font applied to the feature buttons and the three label views so their text renders
		// as glyphs.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");

		// Second font, used only for button9 below.
		Typeface fontMyFont = Typeface.createFromAsset( getAssets(),
				"myfont.ttf" );

		Button button = ( Button ) this.findViewById( R.id.button_lamp );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button_user );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button_settings );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button_locationpic );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button2 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button3 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button4 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button5 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button6 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button7 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button8 );
		button.setTypeface( font );

		//hidden button
		button = ( Button ) this.findViewById( R.id.button9 );
		button.setTypeface( fontMyFont );

		button = ( Button ) this.findViewById( R.id.button10 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button11 );
		button.setTypeface( font );

		button = ( Button ) this.findViewById( R.id.button12 );
		button.setTypeface( font );

		TextView textView = ( TextView ) this.findViewById( R.id.textView10 );
		textView.setTypeface( font );

		textView = ( TextView ) this.findViewById( R.id.textView11 );
		textView.setTypeface( font );

		textView = ( TextView ) this.findViewById( R.id.textView12 );
		textView.setTypeface( font );

		// get numbers from preferences
		SharedPreferences dPref = PreferenceManager
				.getDefaultSharedPreferences( this );

		// use the number from the default preferences

		String sdCallPolice = dPref.getString( getString( R.string.pref_police ),
				null );
		// The numbers default to null, and a TextView given null shows empty text, so an unset
		// number leaves its label blank.
		String sdCallFire = dPref.getString( getString( R.string.pref_fire ),
				null );
		String sdCallAmbulance = dPref.getString( getString( R.string.pref_ambulance ),
				null );

		TextView textcall = ( TextView ) this.findViewById( R.id.textView7 );
		textcall.setText( sdCallPolice );

		textcall = ( TextView ) this.findViewById( R.id.textView8 );
		textcall.setText( sdCallFire );

		textcall = ( TextView ) this.findViewById( R.id.textView9 );
		textcall.setText( sdCallAmbulance );

		// set the button status colors
		updateButtonColors();

		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		Intent intentmain = getIntent();

		if ( intentmain.getExtras() != null )
		{
			intentmain.getStringExtra( "TASKKILLER" );
		}

		// Hole aktuelle Version
		savedVersion = PreferenceManager.getDefaultSharedPreferences( this )
				.getString( "version", "" );

		// Hole aktuelle Version -versionName- aus der App
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try
		{

			// Looks up this app's own package info; if the lookup throws, the empty catch leaves
			// versionName null.
			pi = pm.getPackageInfo( this.getPackageName(), 0 );
			versionName = pi.versionName;

		}

		catch ( PackageManager.NameNotFoundException e )
		{
		}

		// Vergleiche gespeicherte Version mit versionName
		if ( !savedVersion.equals( versionName ) )
		{

			// Runs when the stored version differs from the current one, for example on first
			// start, when savedVersion is "" and versionName is "2.0"; the preferences screen
			// opens with the EXIT extra.
			Intent intent = new Intent( getApplicationContext(),
					Preferences.class );

			intent.putExtra( "EXIT", true );

			this.startActivity( intent );

			// Speichere aktuelle Version
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences( this ).edit();

			// Storing the new version makes the comparison above false on the next start, so this
			// branch runs once per version change.
			editor.putString( "version", versionName );

			// commit writes synchronously, so the version is saved before the new-version dialog
			// is posted.
			editor.commit();

			// Posts the new-version dialog onto the UI thread queue, so it runs after onCreate
			// returns.
			runOnUiThread( new NewVersionDialogRunnable( this ) );

		}

		// Interstitial ads are set up only when AlertSender reports the country as not allowed.
		if ( !AlertSender.isCountryAllowed( getBaseContext() ) )
		{
			// isPromo is still false at this point for a fresh instance, so a missing "premium"
			// entry reads as not premium.
			premium = preferences.getBoolean( "premium", isPromo );
			if ( !premium )
			{
				// Requests the interstitial now so it can already be loaded when
				// showInterstitialAd is called.
				interstitialAd = new InterstitialAd( this );
				interstitialAd.setAdUnitId( getString( R.string.banner_ad_unit_id ) );
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd( adRequest );

				// The listener receives this activity and takes over the loaded ad's events.
				interstitialAd.setAdListener( new InterstitialAdListener( this ) );
			}
		}

		// Clears any promo state before the promo code is checked again below.
		isPromo = false;

		// Each character of this literal is XORed with 2 in the loop below; that flips one bit per
		// character, keeps the length, and applying it twice gives back the input.
		char[] keyData = "OKK@KhCL@eisjikE;u2@CSGDCCMACS:COKK@AeIACSGC32CqzU4s:SPFVE4fx-)hS3K)Pn;;6uq3Q[:TnC{H@7axTp4T4[HVMlIUgQW[;7p5CtjWm12D;EVoZ`k7lmmjXEkpVr36@kORG{LxmI5SPAv7nzekhgC[Uhn;F5J@m:MnMv:vUU`XJOV3CsTtpE1PpomNFXFmcnz:g2HG)xFEPsR3M{{KFwZ@7`:u57A@CjIIH2SnKgg@XC;TwAGUePIlgjSSNa6WJP7@4NZ03gF`RWkMN{XkGKZ)Q3M56oL5Ltv[1t7Do@rEQ-qwvw{RfWN2:f0IsmFQV[FJSP3x@xtTJPQDHlkx;a33aLkxhRcLil73N:eZUNW[TiXIm:c[qLNdcuKFCSC@"
				.toCharArray();
		for ( int i = 0; i < keyData.length; i++ )
		{
			// The result is cast back to char because XOR on a char and an int yields an int.
			keyData[ i ] = ( char ) ( 2 ^ keyData[ i ] );
		}
		// The result goes both to the static field, where it outlives this instance, and to this
		// activity's billing helper.
		String key = billingKey = String.valueOf( keyData );
		billing = new BillingHelper( this, key );

		// Create and add IAB listener
		billing.enableDebugLogging( false );
		// Setup runs asynchronously and reports back to BillingListener, which receives this
		// activity.
		billing.startSetup( new BillingListener( this ) );
		promoCode = preferences.getString( "promocode", "" );
		// The first code is matched case-sensitively and the others after lower-casing, all as
		// substrings; for example "Xmas-Gift" lowers to "xmas-gift" and matches, while "sosgpsbg"
		// does not match the first.
		if ( promoCode.contains( "SOSGPSBG" ) ||
				promoCode.toLowerCase().contains( "magazinepromo" ) ||
				promoCode.toLowerCase().contains( "xmas" ) ||
				promoCode.toLowerCase().contains( "partnerpromo" )
				)
		{
			// Stored in the tray preferences, so the next onResume reads premium as true and keeps
			// the premium title.
			preferences.put( "premium", true );
			setTitle( "GPS BodyGuard - Premium" );
			isPromo = true;
		}

		// The alarm sound falls back to the default ringtone URI when nothing is stored.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences( getBaseContext() );
		String prefAlarmSound = sharedPref.getString( "pref_alarmsound",
				Settings.System.DEFAULT_RINGTONE_URI.toString() );
		Uri defaultRingtoneUri = Settings.System.DEFAULT_RINGTONE_URI;

		// When the stored value equals the default ringtone URI, including the case where nothing
		// was stored, that URI is written explicitly so later readers find an entry.
		if ( Uri.parse( prefAlarmSound ).equals( defaultRingtoneUri ) )
		{
			sharedPref.edit()
					.putString( "pref_alarmsound",
							Settings.System.DEFAULT_RINGTONE_URI.toString() )
					.commit();
		}

		// Long toast reminding the user to choose an SMS number when AlarmStore reports no SMS
		// contact.
		if ( AlarmStore.noSmsContact( getBaseContext() ) )
		{
			Toast.makeText( getApplicationContext(),
					R.string.please_select_smsnumber,
					Toast.LENGTH_LONG ).show();
		}

		// premium was only read above for the not-allowed-country case; otherwise it is still
		// false here, and the promo branch has already set its own title.
		if ( premium )
		{
			setTitle( "GPS BodyGuard - Premium" );
		}

		// Rating dialog settings, taken as they stand; the helper is configured, told of this
		// launch, and then asked whether to show its dialog, in that order.
		RateDialogConfig rateConfig = new RateDialogConfig( 3, 5 );
		rateConfig.setStoreUrl( "https://play.google.com/store/apps/details?id=de.fennenex" );

		DialogHelper.init( rateConfig );

		DialogHelper.onLaunch( this );

		DialogHelper.showDialogIfNeeded( this, R.style.AppTheme_AlertDialog );

		// The licence dialog is posted to the UI thread queue and runs after this method returns.
		runOnUiThread( new ShowLicenseDialog( this ) );
	}

	/**
	 * Rereads everything other screens may have changed: Bluetooth need, emergency numbers, button
	 * colours and premium state.
	 */
	@Override
	public void onResume()
	{

		super.onResume();

		// A stored device count above zero means Bluetooth is needed; if the adapter is missing or
		// off, the enable request uses code 1, which onActivityResult handles.
		if ( PreferenceManager.getDefaultSharedPreferences( getBaseContext() ).getInt( "NRDEVICES", 0 ) > 0 )
		{
			this.bluetoothAdapter = ( ( BluetoothManager ) getSystemService( BLUETOOTH_SERVICE ) ).getAdapter();
			if ( bluetoothAdapter == null || !bluetoothAdapter.isEnabled() )
			{
				// Device does't support Bluetooth or is not enabled.
				startActivityForResult( new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE ), 1 );
			}
		}

		// Logged again on each resume, not only on creation.
		AppEventsLogger.activateApp( getApplication() );

		// get numbers from preferences
		SharedPreferences dPref = PreferenceManager
				.getDefaultSharedPreferences( this );

		// use the number from the default preferences

		String sdCallPolice = dPref.getString( getString( R.string.pref_police ),
				null );
		String sdCallFire = dPref.getString( getString( R.string.pref_fire ),
				null );
		String sdCallAmbulance = dPref.getString( getString( R.string.pref_ambulance ),
				null );

		TextView textcall = ( TextView ) this.findViewById( R.id.textView7 );
		textcall.setText( sdCallPolice );

		textcall = ( TextView ) this.findViewById( R.id.textView8 );
		textcall.setText( sdCallFire );

		textcall = ( TextView ) this.findViewById( R.id.textView9 );
		textcall.setText( sdCallAmbulance );

		// Recolours the buttons so toggles changed in other screens show at once; this also starts
		// or stops the Bluetooth LE service.
		updateButtonColors();

		AppPreferences preferences = new AppPreferences( getBaseContext() );

		// Default false here, unlike onCreate; isPromo simply follows the result.
		this.premium = preferences.getBoolean( "premium", false );
		if ( premium )
		{
			setTitle( "GPS BodyGuard - Premium" );
			this.isPromo = true;
		} else
		{
			setTitle( "GPS BodyGuard" );
			this.isPromo = false;

			// For non-premium users where AlertSender allows the country, contacts two and three
			// are removed.
			if ( AlertSender.isCountryAllowed( getBaseContext() ) )
			{
				String contactTwoNum = preferences.getString( "CONTACTTWONUMBER", "" );
				String contactThreeNum = preferences.getString( "CONTACTTHREENUMBER",
						"" );
				// True when contact two has a number.
				boolean multipleNumbersArefound = !contactTwoNum.equals( "" );

				// The non-short-circuit | evaluates both sides; for example "" for contact two and
				// "0123" for contact three still gives true and clears both contacts.
				if ( !contactThreeNum.equals( "" ) | multipleNumbersArefound )
				{
					// Clears name, number, email and both flags for each of the two contacts, so
					// neither contact remains half filled.
					preferences.put( "CONTACTTWONAME", "" );
					preferences.put( "CONTACTTWONUMBER", "" );
					preferences.put( "CONTACTTWOEMAIL", "" );
					preferences.put( "C2TCBX", false );
					preferences.put( "C2CCBX", false );

					preferences.put( "CONTACTTHREENAME", "" );
					preferences.put( "CONTACTTHREENUMBER", "" );
					preferences.put( "CONTACTTHREEEMAIL", "" );
					preferences.put( "C3TCBX", false );
					preferences.put( "C3CCBX", false );

					String dialog_message = getString( R.string.abo_contact_removed );
					String dialog_title = getString( R.string.abo_remove_title );

					final AlertDialog.Builder alert = new AlertDialog.Builder( this );

					alert.setTitle( dialog_title );
					alert.setMessage( dialog_message );

					alert.setIcon( R.drawable.icon );

					// OK hands over to OpenBillingListener; cancel only closes the dialog, and the
					// contacts stay removed either way.
					alert.setPositiveButton( getResources().getString(
							R.string.alert_dialog_ok ), new OpenBillingListener( this ) );

					alert.setNegativeButton( R.string.alert_dialog_cancel,
							null );

					alert.show();

				}
			}
		}

	}

	/**
	 * Each new instance adds itself; the weak reference does not keep a destroyed activity alive,
	 * and the list grows by one entry per instance.
	 */
	public FenneNexActivity()
	{

		FenneNexActivity.activityRefs.add( new WeakReference< Activity >( this ) );
	}

	/**
	 * Despite its name, title carries the phone number, which goes to CallDialogClickListener;
	 * dialogTitle is what appears as the dialog's title.
	 */
	private void showCallDialog( final String title, String content,
			String dialogTitle )
	{

		final AlertDialog.Builder dialog_call = new AlertDialog.Builder( this );

		dialog_call.setTitle( dialogTitle );
		dialog_call.setMessage( content );

		dialog_call.setIcon( R.drawable.icon );

		dialog_call.setPositiveButton( getResources().getString(
				R.string.alert_dialog_ok ), new CallDialogClickListener( this, title ) );
		dialog_call.setNegativeButton( R.string.alert_dialog_cancel, null );

		dialog_call.show();
	}

	/**
	 * Scans every running task and returns true when the base activity of any of them belongs to
	 * this package, wherever that task sits in the stack; it returns false when none does.
	 */
	public static boolean isAppInForeground( final Context context )
	{
		final ActivityManager activityManager = ( ActivityManager ) context
				.getSystemService( Context.ACTIVITY_SERVICE );
		for ( ActivityManager.RunningTaskInfo runningTaskInfo : activityManager
				.getRunningTasks( Integer.MAX_VALUE ) )
		{
			if ( context.getPackageName().equalsIgnoreCase(
					runningTaskInfo.baseActivity.getPackageName() ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Colours each feature button from its stored flag, white for off and green for on, and keeps
	 * the Bluetooth LE service in step with the stored device count.
	 */
	private void updateButtonColors()
	{

		AppPreferences preferences = new AppPreferences( getBaseContext() );

		// set Reminder color
		Button button = ( Button ) findViewById( R.id.button );
		// White is the off colour, replaced by green when the flag is true.
		int color = Color.parseColor( "#ffffff" );

		if ( preferences.getBoolean( "tb_reminder_onoff", false ) )
		{
			color = Color.parseColor( "#00ff00" );
		}

		button.setTextColor( color );

		// set color on/off
		button = ( Button ) findViewById( R.id.button4 );

		color = Color.parseColor( "#ffffff" );

		if ( preferences.getBoolean( "togglebtn_radius", false ) )
		{
			color = Color.parseColor( "#00ff00" );
		}
		button.setTextColor( color );

		// set low battery color
		button = ( Button ) findViewById( R.id.button5 );

		color = Color.parseColor( "#ffffff" );

		if ( preferences.getBoolean( "togglebtn_akku", false ) )
		{
			color = Color.parseColor( "#00ff00" );
		}
		button.setTextColor( color );

		// set panic button color
		button = ( Button ) findViewById( R.id.button2 );

		color = Color.parseColor( "#ffffff" );

		if ( preferences.getBoolean( "togglebtn_onoff", false ) )
		{
			color = Color.parseColor( "#00ff00" );
		}

		button.setTextColor( color );

		// set sleeptimer color
		button = ( Button ) findViewById( R.id.button6 );

		color = Color.parseColor( "#ffffff" );

		// The exit menu item sets this flag to false, so after an exit the timer button shows
		// white.
		if ( preferences.getBoolean( "is_service_timer_running", false ) )
		{
			color = Color.parseColor( "#00ff00" );

		}

		button.setTextColor( color );

		// set USER call emergency button color
		button = ( Button ) findViewById( R.id.button_user );

		// Both branches end any running blink first; otherwise the animator would keep overwriting
		// the colour set here.
		if ( preferences.getBoolean( "key_switch_allow_sms_oncall", false ) )
		{
			if ( blinkAnimator != null )
			{
				blinkAnimator.end();
			}

			button.setTextColor( Color.parseColor( "#00ff00" ) );
		} else
		{
			if ( blinkAnimator != null )
			{
				blinkAnimator.end();
			}

			button.setTextColor( Color.parseColor( "#444444" ) );
		}

		// This check comes after the green/grey choice so a missing SMS contact overrides it with
		// red and a blink.
		if ( AlarmStore.noSmsContact( getBaseContext() ) )
		{

			button.setTextColor( Color.parseColor( "#ff0000" ) );

			// A new animator is built on every call; the previous one was already ended above.
			blinkAnimator = ObjectAnimator.ofInt( button, "textColor",
					Color.RED, Color.parseColor( "#444444" ) );
			// Each half-cycle lasts 500 ms: red to grey, then back from grey to red in reverse
			// mode, repeating without end.
			blinkAnimator.setDuration( 500 );
			// ArgbEvaluator blends each colour channel on its own; plain int interpolation between
			// the two packed values would pass through unrelated colours.
			blinkAnimator.setEvaluator( new ArgbEvaluator() );
			blinkAnimator.setRepeatCount( ObjectAnimator.INFINITE );
			blinkAnimator.setRepeatMode( ObjectAnimator.REVERSE );
			blinkAnimator.start();

		}

		// set speech reco color on/off
		button = ( Button ) findViewById( R.id.button8 );

		color = Color.parseColor( "#ffffff" );

		if ( preferences.getBoolean( "togglebtn_onoff_voice", false ) )
		{
			color = Color.parseColor( "#00ff00" );
		}

		button.setTextColor( color );

		// set fall detect color on/off
		button = ( Button ) findViewById( R.id.button9 );

		color = Color.parseColor( "#ffffff" );

		if ( preferences.getBoolean( "togglebtn_onoff_fall", false ) )
		{
			color = Color.parseColor( "#00ff00" );
		}

		button.setTextColor( color );

		// set Bluetooth color on/off
		button = ( Button ) findViewById( R.id.button7 );

		// The same device count that decides the colour also starts or stops BluetoothLEService,
		// so every recolouring pass syncs the service too.
		if ( PreferenceManager.getDefaultSharedPreferences( getBaseContext() ).getInt( "NRDEVICES", 0 ) > 0 )
		{
			button.setTextColor( Color.parseColor( "#00ff00" ) );

			Intent intentLE = new Intent( getBaseContext(), BluetoothLEService.class );
			getBaseContext().startService( intentLE );
		} else
		{
			button.setTextColor( Color.parseColor( "#ffffff" ) );

			Intent intentLE = new Intent( getBaseContext(), BluetoothLEService.class );
			getBaseContext().stopService( intentLE );
		}

	}

	/**
	 * Opens the nearby places screen; the same single-top, new-task flags are used by each launch
	 * handler below.
	 */
	public void Call_doc( View view )
	{

		Intent intent = new Intent( this, NearbyPOIActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );

	}

	/**
	 * Both reads of the ambulance number return the same value; if it is unset, the number passed
	 * on is null and the message ends in "null" through string concatenation.
	 */
	public void Call_emergency( View view )
	{

		// get numbers from preferences
		SharedPreferences dPref = PreferenceManager
				.getDefaultSharedPreferences( this );

		// use the number from the default preferences
		final String sdCallAmbulance = dPref.getString( getString( R.string.pref_ambulance ),
				null );
		final String alert_content = getString( R.string.pref_ambulance_title ) +
				": " +
				dPref.getString( getString( R.string.pref_ambulance ),
						null );
		final String dialog_title = getString( R.string.call );

		showCallDialog( sdCallAmbulance, alert_content, dialog_title );
	}

	/**
	 * Same pattern as Call_emergency, using the fire number and title.
	 */
	public void Call_fire( View view )
	{

		// get numbers from preferences
		SharedPreferences dPref = PreferenceManager
				.getDefaultSharedPreferences( this );

		// use the number from the default preferences
		final String sdCallFire = dPref.getString( getString( R.string.pref_fire ),
				null );
		final String alert_content = getString( R.string.pref_fire_title ) +
				": " +
				dPref.getString( getString( R.string.pref_fire ),
						null );
		final String dialog_title = getString( R.string.call );

		showCallDialog( sdCallFire, alert_content, dialog_title );
	}

	/**
	 * Same pattern as Call_emergency, using the police number and title.
	 */
	public void Call_police( View view )
	{
		// get numbers from preferences
		SharedPreferences dPref = PreferenceManager
				.getDefaultSharedPreferences( this );

		// use the number from the default preferences
		final String call_number = dPref.getString( getString( R.string.pref_police ),
				null );
		final String alert_content = getString( R.string.pref_police_title ) +
				": " +
				dPref.getString( getString( R.string.pref_police ),
						null );
		final String dialog_title = getString( R.string.call );

		showCallDialog( call_number, alert_content, dialog_title );
	}

	/**
	 * Each StartActivity handler launches one feature screen with single-top and new-task flags.
	 */
	public void StartActivity1( View view )
	{
		Intent intent = new Intent( this, Remindly_Main_Activity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	/**
	 * Toggles the torch based on flashlightOn rather than asking the camera for its current state.
	 */
	public void StartActivity10( View view )
	{
		if ( !flashlightOn )
		{
			turnOnFlashlight();
		} else
		{
			turnOffFlashlight();
		}
	}

	public void StartActivity11( View view )
	{
		Intent intent = new Intent( this, AddContactActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity12( View view )
	{
		Intent intent = new Intent( this, Preferences.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity2( View view )
	{
		Intent intent = new Intent( this, PanicActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity3( View view )
	{
		Intent intent = new Intent( this, DMButtonActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity4( View view )
	{
		Intent intent = new Intent( this, GPSMapActivity.class );

		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity5( View view )
	{
		Intent intent = new Intent( this, BatteryActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity6( View view )
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder( this );

		alert.setTitle( getString( R.string.under_maintainance ) );
		alert.setMessage( getString( R.string.under_maintainance_title ) );

		alert.setIcon( R.drawable.icon );

		alert.setPositiveButton( getResources().getString(
				R.string.alert_dialog_ok ), new NoOpClickListener( this ) );

		// Opens the sleep timer screen.
		Intent intent = new Intent( this, SleepTimerActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity7( View view )
	{
		Intent intent = new Intent( this, VoiceActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity8( View view )
	{
		Intent intent = new Intent( this, FallDetectionActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	public void StartActivity9( View view )
	{
		Intent intent = new Intent( this, DevicesActivity.class );
		intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( intent );
	}

	/**
	 * Switches off the torch of the first listed camera through the camera2 torch API; without a
	 * flash feature nothing changes at all.
	 */
	public void turnOffFlashlight()
	{
		try
		{
			if ( getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH ) )
			{
				CameraManager cameraManager = ( CameraManager ) getSystemService(
						Context.CAMERA_SERVICE );
				String cameraId = null;

				try
				{
					// An empty camera id list makes this index throw, and the outer catch then
					// shows the toast and sets flashlightOn to false.
					cameraId = cameraManager.getCameraIdList()[ 0 ];
					cameraManager.setTorchMode( cameraId, false );
				}
				catch ( CameraAccessException e )
				{
					// the torch did not change, so neither do the state and the button
					return;
				}

				// The state and the lamp button turn grey only after setTorchMode has succeeded.
				flashlightOn = false;
				( ( Button ) findViewById( R.id.button_lamp ) )
						.setTextColor( Color.parseColor( "#444444" ) );
			}
		}
		catch ( Exception e )
		{
			// Any other failure is logged and shown in a toast, and the state is set to off.
			e.printStackTrace();

			Toast.makeText(
					getApplicationContext(),
					"Exception throws in turning off flashlight.",
					Toast.LENGTH_SHORT ).show();

			flashlightOn = false;
		}

	}

	/**
	 * Plain message dialog whose neutral OK button only dismisses it.
	 */
	void showMessageDialog( String message )
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder( this );

		alert.setMessage( message );

		alert.setNeutralButton( "OK", null );

		alert.show();
	}

	/**
	 * Returns true for every result.
	 */
	boolean handleBillingEvent( BillingResult result )
	{
		result.getPayload();
		return true;
	}

	/**
	 * MultiDex is installed right after the base context is attached, before onCreate runs.
	 */
	@Override
	protected void attachBaseContext( Context base )
	{
		super.attachBaseContext( base );
		MultiDex.install( this );
	}

	/**
	 * Mirror of turnOffFlashlight that sets the torch on and the lamp button green.
	 */
	public void turnOnFlashlight()
	{
		try
		{
			if ( getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH ) )
			{
				CameraManager cameraManager = ( CameraManager ) getSystemService(
						Context.CAMERA_SERVICE );
				String cameraId = null;

				try
				{
					// As when switching off, an empty camera list throws here and is caught by the
					// outer block.
					cameraId = cameraManager.getCameraIdList()[ 0 ];
					cameraManager.setTorchMode( cameraId, true );
				}
				catch ( CameraAccessException e )
				{
					// the torch did not change, so neither do the state and the button
					return;
				}

				flashlightOn = true;
				( ( Button ) findViewById( R.id.button_lamp ) )
						.setTextColor( Color.parseColor( "#00ff00" ) );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();

			Toast.makeText(
					getApplicationContext(),
					"Exception throws in turning on flashlight.",
					Toast.LENGTH_SHORT ).show();
			// After a failure the state is left as off, even though switching on was the goal.
			flashlightOn = false;
		}
	}

	/**
	 * Prefixes the text with "Error: " and shows it through showMessageDialog.
	 */
	void showError( String error )
	{
		showMessageDialog( "Error: " + error );
	}

	/**
	 * Handles the Bluetooth enable request sent with code 1 from onResume; other request codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data )
	{
		// User chose not to enable Bluetooth.
		if ( requestCode == 1 ) // if requestCode == REQUEST_ENABLE_BT
		{
			final BluetoothManager bluetoothManager = ( BluetoothManager ) getSystemService( BLUETOOTH_SERVICE );
			//get Bluetooth adapter by calling
			this.bluetoothAdapter = bluetoothManager.getAdapter();

			// The adapter is fetched again; if it is missing or still off, the app takes the same
			// path as the exit menu item.
			if ( bluetoothAdapter == null || !bluetoothAdapter.isEnabled() )
			{
				// Routes through the exit case of onOptionsItemSelected, so all of its cleanup
				// runs.
				this.onOptionsItemSelected( menu.findItem( R.id.action_exit ) );
			}
		}
	}

	@Override
	public void onBackPressed()

	{
		// Plays the reverse slide of the one set in onCreate.
		super.onBackPressed();
		overridePendingTransition( R.anim.trans_right_in, R.anim.trans_right_out );
	}

	/**
	 * Id 0 builds the info dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog( int id )

	{
		Dialog dialog = null;

		switch ( id )
		{
		case 0: /* Infodialog */
		{
			// The info text is linkified, so the URLs, emails and phone numbers in it become
			// clickable.
			final TextView message = new TextView( getBaseContext() );
			message.setText( R.string.info );
			message.setPadding( 15, 15, 15, 15 );
			message.setTextColor( Color.WHITE );
			message.setTextSize( 14 );
			Linkify.addLinks( message, Linkify.ALL );

			String version = "";
			// Hole aktuelle Version -versionName-
			PackageManager pm = getPackageManager();
			PackageInfo pi;
			try
			{
				// Looks up the package by this class's Java package name; on failure version stays
				// "", so the title is just the app name.
				String packageName = FenneNexActivity.class
						.getPackage().getName();
				pi = pm.getPackageInfo( packageName, 0 );
				// For example, versionName "2.1" yields the title suffix " v2.1".
				version = " v" + pi.versionName;
			}
			catch ( PackageManager.NameNotFoundException e )
			{
			}

			dialog = new AlertDialog.Builder( this )
					.setIcon( R.drawable.icon )
					.setTitle( getString( R.string.app_name ) + version )
					.setView( message )
					.setPositiveButton( android.R.string.ok, new NoOpClickListener( this ) )
					.create();
		}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )

	{
		// Inflate the menu; add options to the action bar, if present
		getMenuInflater().inflate( R.menu.main, menu );
		// Stored for onActivityResult, which needs the exit item.
		this.menu = menu;

		return true;
	}

	@Override
	public void onDestroy()

	{
		// The torch is switched off only when flashlightOn says it is on.
		super.onDestroy();

		if ( flashlightOn )
		{
			turnOffFlashlight();
		}

		// The null check guards against a second dispose call.
		if ( billing != null )
		{
			billing.dispose();
			billing = null;
		}

	}

	/**
	 * Dispatches the options menu; each handled item returns true, and others go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{

		// Handle item selection
		switch ( item.getItemId() )
		{
		case R.id.action_dataprivacy:
			Intent dataprivacyIntent = new Intent( this, DataprivacyActivity.class );
			startActivity( dataprivacyIntent );

			return true;

		case R.id.action_impressum:
			Intent intent = new Intent( this, ImpressumActivity.class );
			startActivity( intent );

			return true;

		// Exit path: it tears down receivers, alarms and services, clears the timer flag and
		// notification, unmutes music, then closes the app.
		case R.id.action_exit:

			try
			{
				// unregisterReceiver throws when the receiver is not registered; the empty catch
				// ignores that and carries on.
				if ( this.receiver != null )
				{
					this.unregisterReceiver( receiver );
					this.receiver = null;
				}
			}
			catch ( Exception e )
			{
			}

			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{

			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}
			try
			{
				unregisterReceiver( null );
			}
			catch ( Exception e )
			{
			}

			// cancel AlarmManager
			Intent intentAL = new Intent( getBaseContext(), Reactivate.class );
			// AlarmManager.cancel removes alarms whose PendingIntent matches this one, which
			// targets the Reactivate service with request code 0.
			PendingIntent sender = PendingIntent.getService( getBaseContext(), 0,
					intentAL, PendingIntent.FLAG_CANCEL_CURRENT );
			AlarmManager alarmManager = ( AlarmManager ) getSystemService( ALARM_SERVICE );
			alarmManager.cancel( sender );

			stopService( new Intent( getBaseContext(),
					android.location.LocationListener.class ) );
			stopService( new Intent( getBaseContext(),
					android.location.LocationManager.class ) );
			stopService( new Intent( getBaseContext(),
					android.location.LocationProvider.class ) );

			// Stops the Reactivate service itself after its alarm has been cancelled.
			stopService( new Intent( getBaseContext(), Reactivate.class ) );
			stopService( new Intent( getBaseContext(), BatteryService.class ) );
			stopService( new Intent( getBaseContext(), GPSMapService.class ) );

			// The stop action is sent first with request code 1, so the sleep timer service gets
			// ACTION_STOP_TIMER before it is stopped below.
			Intent stopIntentSleepTimer = new Intent( getBaseContext(), SleepTimerService.class );
			stopIntentSleepTimer.setAction( SleepTimerService.ACTION_STOP_TIMER );
			PendingIntent pendingIntentStopSleepTimer = PendingIntent.getService( getBaseContext(), 1, stopIntentSleepTimer,
					PendingIntent.FLAG_UPDATE_CURRENT );

			try
			{
				// If the PendingIntent has been cancelled, the exception is logged and the exit
				// carries on.
				pendingIntentStopSleepTimer.send();
			}
			catch ( PendingIntent.CanceledException e )
			{
				e.printStackTrace();
			}

			stopService( new Intent( getBaseContext(), SleepTimerService.class ) );

			AppPreferences preferences = new AppPreferences( getBaseContext() );
			// Cleared so the sleep timer button shows white on the next recolouring pass.
			preferences.put( "is_service_timer_running", false );

			stopService( new Intent( getBaseContext(), PanicService.class ) );
			stopService( new Intent( getBaseContext(),
					ReminderService.class ) );
			stopService( new Intent( getBaseContext(), TimerResetService.class ) );
			stopService( new Intent( getBaseContext(), SpeechActivationService.class ) );
			stopService( new Intent( getBaseContext(), FallDetectorService.class ) );
			stopService( new Intent( getBaseContext(), BluetoothLEService.class ) );

			try
			{
				// Disables the LinkBackground component without killing the app, so the system no
				// longer starts it.
				getPackageManager().setComponentEnabledSetting(
						new ComponentName( getApplicationContext(),
								LinkBackground.class ),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			try
			{
				getBaseContext();
				LocationManager lm = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			try
			{
				LocationManager lm2 = ( LocationManager ) getSystemService( Context.LOCATION_SERVICE );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			try
			{
				LocationManager lm3 = ( LocationManager ) getBaseContext()
						.getSystemService( Context.LOCATION_SERVICE );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}

			NotificationManager notificationManager = ( NotificationManager ) getBaseContext()
					.getSystemService( Context.NOTIFICATION_SERVICE );
			// Cancels this app's notification with this id.
			notificationManager.cancel( 0x7ffffffd );

			preferences.put( "is_service_timer_running", false );

			AudioManager audioManager = ( AudioManager ) this.getSystemService( Context.AUDIO_SERVICE );
			// Unmutes the music stream in case it was muted earlier.
			audioManager.setStreamMute( AudioManager.STREAM_MUSIC, false );

			// Hands over to ExitActivity before this activity finishes.
			ExitActivity.exitApplication( getBaseContext() );
			this.finish();

			return true;

		case R.id.action_inappbilling:
			// Opens the in-app purchase screen.
			Intent intentG = new Intent( this, InAppBilling.class );
			startActivity( intentG );

			return true;

		case R.id.action_licenses:
			Intent licencesIntent = new Intent( this, LicencesActivity.class );
			startActivity( licencesIntent );

			return true;

		case R.id.action_options:
			// Opens the preferences screen without the launch flags used by the button handlers.
			startActivity( new Intent( this, Preferences.class ) );
			return true;

		case R.id.action_webiste:
			Uri webpage = Uri.parse( "http://www.app-homepage.example" );
			Intent webintent = new Intent( Intent.ACTION_VIEW, webpage );
			// Opens the web page in a new task through any app that can view it.
			webintent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			startActivity( webintent );

			return true;

		case R.id.action_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction( Intent.ACTION_SEND );
			sendIntent.putExtra( Intent.EXTRA_TEXT,
					getString( R.string.shareTextWA ) );
			sendIntent.setType( "text/plain" );
			// Lets the user pick which app receives the plain-text share message.
			startActivity( Intent.createChooser( sendIntent, "Share with" ) );

			return true;

		default:
			return super.onOptionsItemSelected( item );
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{

		// Adds nothing to the restored state beyond what the superclass restores.
		super.onRestoreInstanceState( savedInstanceState );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState )
	{

		// Saves no extra state, so fields such as flashlightOn and premium are rebuilt by onCreate
		// and onResume.
		super.onSaveInstanceState( outState );
	}

	@Override
	public void onStop()
	{

		// Adds no work when the activity stops.
		super.onStop();
	}

}

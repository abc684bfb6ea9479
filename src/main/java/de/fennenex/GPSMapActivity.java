package de.fennenex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import net.grandcentrix.tray.AppPreferences;

/**
 * This is the Radius activity for the GPS BG app
 */
public class GPSMapActivity extends AppCompatActivity implements
        OnMapReadyCallback{
	
    /**
	 * Marker radius in meters
	 */

	public static long radiusMeters;
    /**
	 * EditText radiusText
	 */
	TextView radiusText;
	Switch alarmSwitch;
    /**
     * GoogleMap map
     */
	GoogleMap map;
    /**
     * Circle radiusCircle, the radius circle drawn last
     */
    Circle radiusCircle;
    /**
     * ToggleButtons
     */
    private ToggleButton repeatToggle, followToggle;

	public Menu optionsMenu;
    private LocationManager locationManager;
    private GPSMapLocationListener locationListener;
	
    

    /**
     * Checks if the radius value set by the user is within the valid range
     */
	final Boolean isRadiusValid(Context mContext)
    	{
    		Boolean valid;
		// Reads the stored radius into the static field, so every instance sees the last loaded
		// value. With nothing stored it is 100 meters.
		radiusMeters = new AppPreferences(getBaseContext()).getLong("point_radius_key",100L);
		
		//from 0 up to 100 meters for normal users, larger values are accepted as well
		//valid radius for premium users are meters bigger or equal 0 meters
		AppPreferences prefs = new AppPreferences(getBaseContext());
		Boolean premium = prefs.getBoolean("premium", false);

		// Premium users pass with any radius of zero or more, and a negative stored radius fails.
		if (premium){
			if ((radiusMeters >= 0 )) {
				valid = true;
			} else {
				valid = false;
			}
		} else {
			if(radiusMeters >= 0 & radiusMeters < 101){
				valid = true;
			}else{
				valid = true;
			}
		}
		
		return valid;
    	}
	
    /**
     * Parses the value of the radius value set by the user
     */
    int parseRadiusText(EditText mRadiusText)
    	{
    		int radiusMeters;
    	try
    		{
    		// Empty text, non-digits and numbers outside the int range all throw
    		// NumberFormatException, so each of them yields 0.
    		radiusMeters = Integer.parseInt(mRadiusText.getText().toString());
    		}
    	catch(NumberFormatException nfe) 
    		{
    		radiusMeters = 0;
    		}
    	return radiusMeters;
    	}

    /**
     * Checks if a last known location is available, returns null without location permission
     */
    final Boolean isLocationAvailable()
    	{
    	// Starts true, so the result stays true whenever a cached fix exists. Callers get null,
    	// not false, when neither location permission is granted, so they must null-check before
    	// unboxing.
    	Boolean gotGpsFix = true;
    	Criteria gpsCriteria = new Criteria();
		gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		if((ContextCompat.checkSelfPermission(GPSMapActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

			// When no provider is enabled, or the best enabled fine-accuracy provider has no cached
			// fix, this shows a long toast and reports false.
			String provider = locationManager.getBestProvider(gpsCriteria, true);
			if (provider == null || locationManager.getLastKnownLocation(provider) == null )
			{
				gotGpsFix = false;
				Context context = getApplicationContext();
				CharSequence text = this.getResources().getString(R.string.please_GPS);
				int duration = Toast.LENGTH_LONG;

				final Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		} else {
			return null;
		}

		return gotGpsFix;
    	}

    /**
     * Checks if GPS is enabled
     */
    Boolean isGPSEnabled(Context mContext)
	{
    	final LocationManager manager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
    	Boolean gpsEnabled;

    	Criteria gpsCriteria = new Criteria();
		gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		// The provider name comes from the locationManager field, so onCreate must have set it
		// before this runs. It is the finest provider, enabled or not; with none there is none.
		String provider = locationManager.getBestProvider(gpsCriteria, false);
		gpsEnabled = provider != null && manager.isProviderEnabled(provider);

    	if ( !gpsEnabled )
    		{
			Context context = getApplicationContext();
			CharSequence text = this.getResources().getString(R.string.please_GPS);
			int duration = Toast.LENGTH_LONG;

			final Toast toast = Toast.makeText(context, text, duration);
			toast.show();
    		}
	return gpsEnabled;
	}

    /**
     * Saves point location to preferences
     */
    final void savePointLocation(float latitude, float longitude)
    {
        net.grandcentrix.tray.core.Preferences prefs = new AppPreferences(getBaseContext());

        // Coordinates are stored as floats. Near 52 degrees a float step is 2^-18, about 0.0000038
        // degrees or roughly 0.4 m of latitude.
        prefs.put("POINT_LATITUDE_KEY", latitude);
        prefs.put("POINT_LONGITUDE_KEY", longitude);
    }
    
    /**
     * Saves the state of the radius toggle to preferences
     */
    void saveRadiusToggle(Boolean state)
    {

        AppPreferences prefs = new AppPreferences(getBaseContext());
        prefs.put("togglebtn_radius", state);
    }

    /**
     * Stores the state of the map alarm switch; switching it off also ends a repeated alarm, so the
     * next arming takes a new centre
     */
    final void setMapAlarmActive(boolean active)
    {
        saveRadiusToggle(active);
        if (!active) {
            new AppPreferences(getBaseContext()).put("RepeatActive", false);
        }
    }

    /**
     * Keeps the radius circle drawn last
     */
    final void saveRadiusCircle(Circle circle)
    {
        radiusCircle = circle;
    }

    /**
     * Is at least one contact number set to get the SMS or the call?
     */
    final Boolean hasContactNumber(Context mContext)
    {
        return !AlarmStore.smsNumbers(mContext).isEmpty() || !AlarmStore.callUris(mContext).isEmpty();
    }

    /**
     * Checks if the radius alarm toggle is turned on by the user
     */
    final Boolean isRadiusToggleOn()
    {
        Boolean isToggled;
    	AppPreferences prefs = new AppPreferences(getBaseContext());
    	isToggled = prefs.getBoolean("togglebtn_radius", false);
    	return isToggled;
    }

    /**
     * Saves radius location and radius to preferences
     */
    final void saveRadiusLocation(float latitude, float longitude)
    {
        net.grandcentrix.tray.core.Preferences prefs = new AppPreferences(getBaseContext());
    	// The radius comes from the text field, not from preferences, and unparsable text saves 0.
    	// The text field must be an EditText, as onCreate casts it. This also overwrites the
    	// static radiusMeters.
    	radiusMeters = parseRadiusText((EditText) radiusText);

        prefs.put("RADIUS_LATITUDE_KEY", (float) latitude);
        prefs.put("RADIUS_LONGITUDE_KEY", (float) longitude);
        // Stored under RADIUS_RADIUS_KEY. onCreate and onMapReady read point_radius_key instead.
        prefs.put("RADIUS_RADIUS_KEY", radiusMeters);
    	
    }    
    
    /**
     * Checks if the repeated alarm is currently active
     */
    final Boolean isRepeatActive()
    {
        Boolean isToggled;
        AppPreferences prefs = new AppPreferences(getBaseContext());
        isToggled = prefs.getBoolean("RepeatActive", false);
        return isToggled;
    }
    
    /**
     * Checks if repeated alarm is turned on by the user
     */
    final Boolean isRepeatToggleOn()
    {
    	Boolean isToggled;
    	AppPreferences prefs = new AppPreferences(getBaseContext());
    	isToggled = prefs.getBoolean("togglebtn_repeat", false);
    	return isToggled;
    }
    
    
    /**
     * 
     * Is a SMS phone number set by the user?
     * 
     */
    final Boolean hasSmsNumber()
    {
    	Boolean smsNumberSet = true;
        AppPreferences prefs = new AppPreferences(getBaseContext());

        // When this call returns true, the user is prompted with a long toast and the method
        // returns false.
        if (AlarmStore.noSmsContact(getBaseContext()))
        {
    		smsNumberSet = false;
			Context context = getApplicationContext();
			CharSequence text = this.getResources().getString(R.string.please_select_smsnumber);
			int duration = Toast.LENGTH_LONG;

			final Toast toast = Toast.makeText(context, text, duration);
			toast.show();
        }    	
    	return smsNumberSet;
    }
    
    /**
     * Load point radius location from preferences
     */
    final Location loadPointLocation()
    {
        // The provider string only labels this Location. Missing coordinates default to 0,0 and a
        // missing radius to 100 m.
        Location location = new Location("POINT_LOCATION");
        net.grandcentrix.tray.core.Preferences prefs = new AppPreferences(getBaseContext());
    	float plat;
    	float plong;
    	plat = prefs.getFloat("POINT_LATITUDE_KEY",0f);
    	plong = prefs.getFloat("POINT_LONGITUDE_KEY",0f);
    	// Side effect: refreshes the static radiusMeters, which onCreate and onResume rely on when
    	// they discard the returned Location.
    	radiusMeters = prefs.getLong("point_radius_key",100L);
    	

		location.setLatitude(plat);
		location.setLongitude(plong);


    	return location;
    }

	/**
	 * Sets up the map, the location updates and the controls
	 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setContentView(R.layout.activity_mapradius);
       overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
       
        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.icon_r);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_Radius);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadPointLocation();
	    locationListener = new GPSMapLocationListener(this);
	    locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria gpsCriteria = new Criteria();
		gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		
		// Without either location permission, or with no provider enabled, no updates are
		// requested; the text field, toggles and their listeners are set up either way.
		if((ContextCompat.checkSelfPermission(GPSMapActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// Foreground rate is one update every 2000 ms with no minimum distance. onPause lowers it
			// to every 60000 ms and onResume restores 2000 ms.
			String provider = locationManager.getBestProvider(gpsCriteria, true);
			if (provider != null) locationManager.requestLocationUpdates( provider, 2000 , 0 , locationListener );
		}


       
       // Cast to EditText because saveRadiusLocation casts this field back to EditText.
       radiusText = (EditText) findViewById(R.id.point_radius);
       followToggle = (ToggleButton) findViewById(R.id.toggle_follow);
       repeatToggle = (ToggleButton) findViewById(R.id.maprepeatalarm);

       AppPreferences prefs = new AppPreferences(getBaseContext());
       Boolean repeat1 = prefs.getBoolean("togglebtn_repeat", false);
       // Saved states are applied before the listeners are attached below, so restoring them does
       // not trigger those listeners.
       repeatToggle.setChecked(repeat1);

       radiusMeters = prefs.getLong("point_radius_key",100L );
       // Shows the stored radius, or 100 when none is stored.
       radiusText.setText(String.valueOf(radiusMeters));

       Boolean follow = prefs.getBoolean("togglebtn_follow", true);
       followToggle.setChecked(follow);

       Boolean repeat = prefs.getBoolean("togglebtn_repeat", false);
       repeatToggle.setChecked(repeat);


       radiusText.addTextChangedListener(new RadiusTextWatcher(this));
       repeatToggle.setOnCheckedChangeListener(new RepeatToggleListener(this));
       followToggle.setOnCheckedChangeListener(new FollowToggleListener(this));

       loadPointLocation();
    }

	/**
	 * Creates options menu for radius activity
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem alarmItem;
		getMenuInflater().inflate(R.menu.menu_map_tb_ab, menu);

			this.optionsMenu = menu;
			alarmItem = menu.findItem(R.id.tb_map_alarm);


			// The action view of tb_map_alarm must contain onoffbutton_1. Until this runs,
			// alarmSwitch is null.
			alarmSwitch = (Switch) alarmItem.getActionView().findViewById(R.id.onoffbutton_1);


			AppPreferences prefs = new AppPreferences(getBaseContext());
			Boolean radiusToggleOn = prefs.getBoolean("togglebtn_radius", false);
			// Set before the listener is attached, so restoring the saved state does not fire it.
			alarmSwitch.setChecked(radiusToggleOn);


			alarmSwitch.setOnCheckedChangeListener(new MapAlarmToggleListener(this, menu));
		return true;
	}

	/**
	 * Stops the location updates
	 */
    @Override
    protected void onDestroy()
    {
       super.onDestroy();
       stopService(new Intent(getBaseContext(), LocationListener.class));
       stopService(new Intent(getBaseContext(), LocationManager.class));
       stopService(new Intent(getBaseContext(), LocationProvider.class));
 		if((ContextCompat.checkSelfPermission(GPSMapActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// Updates are removed only while a location permission is still granted.
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
    }

	/**
	 * Sets up the map and draws the radius circle if the radius alarm is on
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.getUiSettings().setZoomControlsEnabled(true);

		if((ContextCompat.checkSelfPermission(GPSMapActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
		map.setMyLocationEnabled(true);


		map.clear();

		CircleOptions circleOptions;
		AppPreferences prefs = new AppPreferences(getBaseContext());
        // The circle center comes from the RADIUS_* keys written by saveRadiusLocation. With
        // nothing stored it defaults to 0,0.
        double radiusLatitude = prefs.getFloat("RADIUS_LATITUDE_KEY", 0.0F );
        double radiusLongitude = prefs.getFloat("RADIUS_LONGITUDE_KEY", 0.0F );
        // Narrowed to int, so a stored long outside the int range does not keep its value.
        int metersi = (int) prefs.getLong("point_radius_key", 100L );
		LatLng radiusCenter = new LatLng(radiusLatitude, radiusLongitude);
		circleOptions = new CircleOptions()
				.center(radiusCenter)
				.radius(metersi)
				.fillColor(0x44FF0000)
				.strokeColor(Color.RED)
				.strokeWidth(8);
		Boolean isradiusToggleOn = isRadiusToggleOn();
		// The circle is drawn only when the stored radius toggle is on. map.clear above removes
		// any earlier circle first.
		if (isradiusToggleOn){
			map.addCircle(circleOptions);
		}

		}
	}
    
    /**
     * Requests location updates less often while the activity is paused
     */
    @Override
    protected void onPause()
    	{
        super.onPause();


		if((ContextCompat.checkSelfPermission(GPSMapActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// The same listener is re-registered at 60000 ms, one update a minute, while the
			// screen is paused.
			locationManager.removeUpdates(locationListener);
			Criteria onPauseCriteria = new Criteria();
			onPauseCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			String provider = locationManager.getBestProvider(onPauseCriteria, true);
			if (provider != null) locationManager.requestLocationUpdates(provider, 60000, 0, locationListener);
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
        loadPointLocation();

        // Rebuilding the menu makes onCreateOptionsMenu re-read the stored alarm switch state.
        this.invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        
		AppPreferences prefs = new AppPreferences(getBaseContext());
        Boolean repeat = prefs.getBoolean("togglebtn_repeat", false);
        // The toggle follows preferences on every resume. Its listener is attached by now, so a
        // changed value fires it.
        repeatToggle.setChecked(repeat);
		if((ContextCompat.checkSelfPermission(GPSMapActivity.this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(GPSMapActivity.this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			Criteria onResumeCriteria = new Criteria();
			onResumeCriteria.setAccuracy(Criteria.ACCURACY_FINE);
			String provider = locationManager.getBestProvider(onResumeCriteria, true);
			if (provider != null) locationManager.requestLocationUpdates(provider, 2000, 0, locationListener);
		}
    	}
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    	{
        super.onSaveInstanceState(savedInstanceState);
    	}

	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	    // Plays the reverse of the left-slide transition set in onCreate.
	    this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

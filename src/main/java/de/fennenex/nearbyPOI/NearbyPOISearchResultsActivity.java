/*
 * Shows a map and a list of places near a stored point that match the "searchterm" extra. onCreate
 * only requests the map. onMapReady then sets up the toolbar, progress bar and list, and, given a
 * location permission, configures the map, builds the Google API client and starts
 * ConnectClientTask on its own thread. When the client reports a connection, onConnected reads the
 * point from tray preferences and moveToLocation centres the map, disconnects the client and
 * starts PoiSearchHelper.searchNearby with this activity as callback. Results return through
 * onResultsReceived and are posted to the UI thread, where showResults fills the list; map,
 * googleApiClient, lastLocation and mapReady are shared across these callbacks.
 */
package de.fennenex.nearbyPOI;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.fennenex.BuildConfig;
import de.fennenex.R;
import de.fennenex.poiadapter.PoiAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.AbstractTrayPreference;

import org.json.JSONArray;

public class NearbyPOISearchResultsActivity extends AppCompatActivity implements
        LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, PoiResultCallback, OnMapReadyCallback {
    private LocationRequest locationRequest;
    RecyclerView resultsList;
    Map markers = new HashMap<>();
    ProgressBar progressBar;

    Toolbar toolbar;

    final String tag = NearbyPOISearchResultsActivity.class.getSimpleName();
    GoogleApiClient googleApiClient;
    GoogleMap map;
    Location lastLocation;
    /**
     * Set at the end of onMapReady; onLocationChanged ignores fixes until then.
     */
    private Boolean mapReady = false;

    // Adds a red marker with the given title to the map
    static Marker addMarker(NearbyPOISearchResultsActivity activity, LatLng position, String title) {
        // Uses the default marker tinted red and returns it so the caller can keep a handle; map
        // must already be set by onMapReady.
        return activity.map.addMarker(new MarkerOptions().position(position).title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
    }

    // Shows the found places in the results list and hides the loading indicators
    static void showResults(NearbyPOISearchResultsActivity activity, List places) {
        // The adapter receives the map along with the places, so this must run after onMapReady;
        // it also ends the loading state by hiding the progress bar and the no-GPS hint.
        activity.resultsList.setAdapter(new PoiAdapter(activity, activity.map, places));
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.tvNoGPS).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(BuildConfig.DEBUG) Log.d(tag, "Connected to fused location api");
        // Safe to use map here because the client whose callback this is was only built inside
        // onMapReady, after map was assigned.
        map.setOnInfoWindowClickListener(new InfoWindowClickListener(this));

        Location location = new Location("POINT_LOCATION");
        AbstractTrayPreference preferences = new AppPreferences(getBaseContext());
        // Coordinates are stored as floats, so near 50° they keep a few millionths of a degree; an
        // unset key gives 0, i.e. latitude 0 and longitude 0.
        location.setLatitude(preferences.getFloat("POINT_LATITUDE_KEY", 0));
        location.setLongitude(preferences.getFloat("POINT_LONGITUDE_KEY", 0));

        // The search centres on the stored point, not on a fresh fix, and the no-GPS hint is
        // hidden afterwards.
        moveToLocation(location);
        findViewById(R.id.tvNoGPS).setVisibility(View.INVISIBLE);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Must be stored first: addMarker, showResults, moveToLocation and onConnected all read
        // this field.
        map = googleMap;

        // Setting up the toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        try {
            // The title is the "searchterm" extra; missing extras or a null action bar end in the
            // catch, which logs only in debug builds.
            getSupportActionBar().setTitle(getIntent().getExtras().getString("searchterm"));
            toolbar.setLogo(R.drawable.icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            if(BuildConfig.DEBUG) Log.e(tag, "Could not set title!", e);
        }

        // setup loading progressbar
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);

        // set up the results list view
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        // The list and progress bar fields exist only from here on, so showResults cannot work
        // before the map is ready.
        resultsList = (RecyclerView) findViewById(R.id.rvResults);
        resultsList.setLayoutManager(mLayoutManager);
        resultsList.setItemAnimator(new DefaultItemAnimator());

        // Either fine or coarse location suffices; with neither, setup stops here, no client is
        // built, mapReady stays false and no search starts.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return; // no permission for location
        }

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return; // no permission for location
        }
        // Turns on the map's own my-location layer, which needs the permission checked above.
        map.setMyLocationEnabled(true);

        // Create a connection to Google Play Services
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Create the LocationRequest object
        locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)                    // use GPS
                .setInterval(10 * 1000)                                                    // 10 seconds interval
                .setFastestInterval(1 * 1000);                          // 1 second fast interval

        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMyLocationEnabled(true);

        // Connecting goes through ConnectClientTask on a new thread; the outcome arrives via
        // onConnected or onConnectionFailed.
        Thread mapConnect = new Thread(new ConnectClientTask(this));
        mapConnect.start();

        // Set last so that onLocationChanged can reach moveToLocation only once googleApiClient
        // exists.
        mapReady = true;
    }

    private void moveToLocation(Location location) {
        // A null location is ignored and nothing is searched.
        if(location != null) {
            if(BuildConfig.DEBUG) Log.d(tag, "Moving GMaps to location " + location.toString());

            // Kept in lastLocation; the camera then centres on it at zoom level 12.
            lastLocation = location;
            // Move GoogleMaps to the position
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12));

            // googleApiClient is non-null here because both callers run only after onMapReady
            // built it; removing updates and disconnecting after the first location stops further
            // fixes, so one search runs per connection.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                googleApiClient.disconnect();
            }

            // Now query for places in the vicinity!
            PoiSearchHelper.searchNearby(this, location, getIntent().getExtras().getString("searchterm"), this);
        }
    }

    /**
     * Distance is returned as km
     */
    public double haversineDistance(double lat1, double lon1, double lat2,
                                    double lon2) {
        // Mean Earth radius in km; the method treats the Earth as a sphere.
        double R = 6371; // km
        // Differences are taken in degrees and converted to radians for the half-angle sines; the
        // latitudes themselves are converted next for the cosines.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);

        // Haversine term a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), which lies in [0, 1]
        // for valid coordinates.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2)
                * Math.cos(lat1) * Math.cos(lat2);
        // Central angle in radians; multiplied by R it gives the great-circle distance. Example:
        // two points one degree of latitude apart on one meridian give c ≈ 0.017453, and 6371 × c
        // ≈ 111.1949 km, which is returned as 111.19.
        double c = 2 * Math.asin(Math.sqrt(a));
        double result = R * c;

        double meters = result % 1000;
        double km = result / 1;

        DecimalFormat df = new DecimalFormat("####");
        Integer.valueOf(df.format(km));
        Integer.valueOf(df.format(meters));

        // Rounds to two decimals, so 3.14159 becomes 3.14. The US symbols give the Latin digits
        // and the dot that parseDouble needs, whatever the device locale.
        df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String round = df.format(result);
        return Double.parseDouble(round);
    }

    @Override
    public void onResultsReceived(JSONArray result, boolean success) {
        // A failed request and a null array both show the no-results state.
        if(!success || result == null) {
            runOnUiThread(new NoResultsUiUpdater(this));
        } else {
            if (BuildConfig.DEBUG) Log.d(tag, "Received result: " + result);
            // The callback may come from a worker thread, so both outcomes are posted to the UI
            // thread; the result list is only logged in debug builds.
            runOnUiThread(new ShowResultsUiUpdater(this, result));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Resolvable errors open the resolution activity with request code 9000, which
        // onActivityResult checks; otherwise the failure is only logged in debug builds and no
        // search starts.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            if(BuildConfig.DEBUG) Log.d(tag, "LocationCoordinates services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user resolved the error from onConnectionFailed; onConnected then starts the search.
        if (requestCode == 9000 && resultCode == RESULT_OK) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; no reconnect is attempted here.
        if(BuildConfig.DEBUG) Log.d(tag, "LocationCoordinates Services connection suspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting undependent content view flags
        setContentView(R.layout.activity_nearby_poi_search_results);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // Load the map asynchronously
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_poi);
        // All further setup waits for onMapReady, so the toolbar, list and progress bar stay unset
        // until the map has loaded.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before onMapReady has finished are dropped, since moveToLocation needs
        // both map and googleApiClient.
        if(mapReady) {
            moveToLocation(location);
            if (BuildConfig.DEBUG)
                Log.d(tag, "Received " + location.getProvider() + " LocationCoordinates with accuracy " + location.getAccuracy() + ": " + location.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow shares the back path and its exit animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs on a new thread with this activity, so onPause itself returns at once.
        Thread cleanUp = new Thread(new PauseCleanupTask(this));
        cleanUp.start();
    }
}

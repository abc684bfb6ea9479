/*
 * Shows one place's details: name, distance, address, phone, opening hours and website, each in
 * its own section. onCreate binds every view field, sets the icon font and attaches listeners to
 * each section row and icon. If the "reference" extra is usable, it then asks
 * PoiSearchHelper.fetchPlaceDetails for the place, with this activity as callback. The answer
 * arrives through onResultsReceived and is moved to the UI thread inside DetailUiUpdater, and
 * showPlaceDetails writes into the view fields. Those fields must therefore be bound in onCreate
 * before any result can be shown.
 */
package de.fennenex.nearbyPOI;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fennenex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPOIDetailActivity extends AppCompatActivity implements PoiResultCallback {

    Toolbar toolbar;
    TextView nameText;
    TextView distanceText;
    TextView addressText;
    TextView phoneText;
    TextView openStateText;
    TextView openingValuesText;
    TextView websiteText;

    TextView addressIcon;
    TextView phoneIcon;
    TextView websiteIcon;

    RelativeLayout addressLayout;
    RelativeLayout phoneLayout;
    RelativeLayout openingLayout;
    RelativeLayout websiteLayout;

    final String tag = NearbyPOIDetailActivity.class.getSimpleName();

    // Fills the views with the details of the place; empty sections are hidden
    static void showPlaceDetails(NearbyPOIDetailActivity activity, String name, String address, String phone,
                                 String website, JSONObject openingHours) {
        // Reads the activity's view fields directly, so it must only run after onCreate has bound
        // them, and on the UI thread.
        activity.nameText.setText(name);
        // A missing "distance" extra makes Bundle.getDouble return 0.0; a value of 1.25 shows as
        // the localized label followed by ": ca. 1.25 km".
        activity.distanceText.setText(activity.getResources().getString(R.string.nearbyPOI_field_distance) + ": ca. "
                + activity.getIntent().getExtras().getDouble("distance") + " km");

        if (address != null && !address.isEmpty()) {
            activity.addressLayout.setVisibility(View.VISIBLE);
            // Each ", " becomes a line break, so "Main St 1, 12345 Town" shows on two lines.
            activity.addressText.setText(address.replace(", ", "\n"));
        } else {
            // INVISIBLE hides the section but keeps its space in the layout, unlike GONE.
            activity.addressLayout.setVisibility(View.INVISIBLE);
        }

        if (phone != null && !phone.isEmpty()) {
            activity.phoneLayout.setVisibility(View.VISIBLE);
            activity.phoneText.setText(phone);
        } else {
            activity.phoneLayout.setVisibility(View.INVISIBLE);
        }

        if (website != null && !website.isEmpty()) {
            activity.websiteLayout.setVisibility(View.VISIBLE);
            activity.websiteText.setText(website);
        } else {
            activity.websiteLayout.setVisibility(View.INVISIBLE);
        }

        if (openingHours == null) {
            activity.openingLayout.setVisibility(View.INVISIBLE);
        } else {
            try {
                // A missing or non-boolean "open_now" throws and is only printed, leaving the
                // open-state text as it was.
                if (openingHours.getBoolean("open_now")) {
                    activity.openStateText.setText(activity.getResources().getString(R.string.nearbyPOI_field_open));
                } else {
                    activity.openStateText.setText(activity.getResources().getString(R.string.nearbyPOI_field_closed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONArray weekdays = openingHours.getJSONArray("weekday_text");
                String openingValues = "";
                for (int i = 0; i < weekdays.length(); i++) {
                    // Each day label is followed by tabs, and each further time range goes on its
                    // own indented line: "Monday: 9:00 AM – 1:00 PM, 3:00 – 6:00 PM" becomes
                    // "Monday:\t\t9:00 AM – 1:00 PM\n\t\t3:00 – 6:00 PM", while "9:00" has no
                    // space after its colon and stays intact.
                    openingValues = openingValues + weekdays.getString(i).replace(": ", ":\t\t").replace(", ", "\n\t\t") + "\n";
                }
                // Drops the line break added after the last day; no days leave the text empty.
                activity.openingValuesText.setText(openingValues.substring(0, Math.max(0, openingValues.lastIndexOf("\n"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The section becomes visible only if either text ended up non-empty; otherwise its
            // visibility is left unchanged, not reset.
            if (!activity.openStateText.getText().toString().isEmpty()
                    || !activity.openingValuesText.getText().toString().isEmpty()) {
                activity.openingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting undependent content view flags
        setContentView(R.layout.activity_nearby_poi_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        // Setting up the toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setTitle(R.string.menu_poi_detail);
            toolbar.setLogo(R.drawable.icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            Log.e(tag, "Could not set title!", e);
        }

        // Set up all the views
        nameText            = (TextView)        findViewById(R.id.tvName);
        distanceText        = (TextView)        findViewById(R.id.tvDistance);
        addressText         = (TextView)        findViewById(R.id.tvAddress);
        phoneText           = (TextView)        findViewById(R.id.tvPhone);
        openStateText       = (TextView)        findViewById(R.id.tvOpeningOpenState);
        openingValuesText   = (TextView)        findViewById(R.id.tvOpeningValues);
        websiteText         = (TextView)        findViewById(R.id.tvWebsite);
        addressLayout       = (RelativeLayout)  findViewById(R.id.rlAddress);
        phoneLayout         = (RelativeLayout)  findViewById(R.id.rlPhone);
        openingLayout       = (RelativeLayout)  findViewById(R.id.rlOpening);
        websiteLayout       = (RelativeLayout)  findViewById(R.id.rlWebsite);
        addressIcon         = (TextView)        findViewById(R.id.ivAddress);
        phoneIcon           = (TextView)        findViewById(R.id.ivPhone);
        websiteIcon         = (TextView)        findViewById(R.id.ivWebsite);

        Typeface typeFaceAwe = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        TextView iconAddress = (TextView)findViewById(R.id.ivAddress);
        iconAddress.setTypeface(typeFaceAwe);
        TextView iconWebsite = (TextView)findViewById(R.id.ivWebsite);
        iconWebsite.setTypeface(typeFaceAwe);
        TextView iconPhone = (TextView)findViewById(R.id.ivPhone);
        iconPhone.setTypeface(typeFaceAwe);
        TextView iconOpening = (TextView)findViewById(R.id.ivOpening);
        iconOpening.setTypeface(typeFaceAwe);

        // The row and the icon of each section get separate listener classes built with this
        // activity, all attached before the fetch starts.
        addressLayout.setOnClickListener(new NavigationDialogListener(this));
        addressIcon.setOnClickListener(new NavigationAltDialogListener(this));
        phoneLayout.setOnClickListener(new PhoneDialogListener(this));
        phoneIcon.setOnClickListener(new PhoneAltDialogListener(this));
        websiteIcon.setOnClickListener(new WebsiteDialogListener(this));
        websiteLayout.setOnClickListener(new WebsiteAltDialogListener(this));

        // Both a missing extra and the literal text "null" count as no reference; the activity
        // finishes and returns before any request is made.
        if(getIntent().getExtras().getString("reference") == null || "null".equals(getIntent().getExtras().getString("reference"))) {
            Log.w(tag, "No reference id was set. Leaving activity");
            finish();
            return;
        }

        // The activity itself is the callback, so the reply comes back through onResultsReceived.
        PoiSearchHelper.fetchPlaceDetails(getIntent().getExtras().getString("reference"), this);
    }

    @Override
    public void onResultsReceived(JSONArray result, boolean success) {
        // The reply may arrive on a worker thread, and views may only change on the UI thread;
        // runOnUiThread posts the updater there, or runs it at once if already on it. success and
        // result are passed on unchecked, so DetailUiUpdater decides how a failure looks.
        runOnUiThread(new DetailUiUpdater(this, success, result));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Follows super.onBackPressed so the right-slide pair replaces the default exit animation.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow takes the same path as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

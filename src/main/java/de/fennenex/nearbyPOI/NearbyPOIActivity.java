/*
 * Builds a screen of tappable search terms from three string-array resources (urgent, specialists
 * and police), each sorted and shown as rows in its own layout, plus a row that calls a medical
 * emergency number read from shared preferences. Each term row's listener is built with this
 * activity and the row's position in its sorted list. showAlertDialog builds a confirm dialog
 * whose OK button hands a phone number to CallConfirmListener. Entry and exit use mirrored slide
 * animations: left on create, right on back and on the toolbar's up button.
 */
package de.fennenex.nearbyPOI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fennenex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NearbyPOIActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView emergencyNumberText;
    List<String> urgentList;
    List<String> specialistsList;
    List<String> policeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_nearby_poi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        View llCallDoc = findViewById(R.id.llCallMedicalEmergencyService);
        llCallDoc.setOnClickListener(new DocButtonListener(this));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        emergencyNumberText = (TextView) findViewById(R.id.tv_call_emergency_nr);
        // An unset preference yields null, which a TextView shows as empty text, so the number row
        // then reads blank.
        emergencyNumberText.setText(preferences.getString(getString(R.string.pref_doc), null));

        // The icon TextViews draw their glyphs from this font asset rather than from images.
        Typeface typeFaceAwe = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        TextView doctorIcon = (TextView) findViewById(R.id.textView16);
        doctorIcon.setTypeface(typeFaceAwe);
        TextView phoneIcon = (TextView) findViewById(R.id.textView17);
        phoneIcon.setTypeface(typeFaceAwe);

        // Setting up the toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // A null action bar or any other failure in this block is swallowed, so the screen still
        // opens, only without title, logo or up button.
        try {
            getSupportActionBar().setTitle(R.string.menu_poi);
            toolbar.setLogo(R.drawable.icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {}

        List<String> results = new ArrayList<>();
        // Arrays.asList gives a fixed-size view of the resource array; copying into a LinkedList
        // makes the field an independent, resizable list.
        results = Arrays.asList(getResources().getStringArray(R.array.nearbyPOI_values_urgent));
        results = new LinkedList<String>(results);
        // Natural String order compares UTF-16 code units, so upper case sorts before lower case:
        // "Zoo" comes before "apple".
        Collections.sort(results);
        urgentList = results;
        View row;
        int i = 0;
        for (String term : urgentList) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.llUrgent);

            final int index = i;
            // Rows are appended in loop order and i counts the same loop, so the row at position k
            // carries index k into urgentList; the sort must stay before this loop or indices
            // would point at the wrong terms.
            row = addRow(ll, term);
            row.setOnClickListener(new UrgentTermClickListener(this, index));
            i++;
        }

        results = new ArrayList<>();
        results = Arrays.asList(getResources().getStringArray(R.array.nearbyPOI_values_specialists));
        results = new LinkedList<String>(results);
        Collections.sort(results);
        specialistsList = results;
        // The counter restarts at zero, so indices are positions within specialistsList, not
        // across all three lists.
        i = 0;
        for (String term : specialistsList) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.llSpecialists);

            final int index = i;
            row = addRow(ll, term);
            row.setOnClickListener(new SpecialistTermClickListener(this, index));
            i++;
        }

        results = new ArrayList<>();
        results = Arrays.asList(getResources().getStringArray(R.array.nearbyPOI_values_police));
        results = new LinkedList<String>(results);
        Collections.sort(results);
        policeList = results;
        i = 0;
        for (String term : policeList) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.llPolice);

            final int index = i;
            row = addRow(ll, term);
            row.setOnClickListener(new PoliceTermClickListener(this, index));
            i++;
        }
    }

    /**
     * Inflating with a null parent drops the layout params of the row's XML root, so explicit
     * WRAP_CONTENT params are supplied; index getChildCount() appends at the end, and the row is
     * returned so the caller can attach its click listener.
     */
    private View addRow (LinearLayout layout, String text) {
        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nearby_poi_row_item, null);
        ((TextView)view.findViewById(R.id.header)).setText(text);

        layout.addView(view, layout.getChildCount(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The negative button has no listener, so Cancel only dismisses the dialog; only OK passes
     * phoneNr on to CallConfirmListener.
     */
    final void showAlertDialog(String phoneNr, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton(getResources().getString(R.string.alert_dialog_ok), new CallConfirmListener(this, phoneNr));
        builder.setNegativeButton(R.string.alert_dialog_cancel, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed has finished the activity, so the right-slide pair
        // replaces the default exit animation and mirrors the left slide used on entry.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and is routed through
            // onBackPressed so it plays the same exit animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

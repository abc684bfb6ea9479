/*
 * Drives the nearby-places screens under Robolectric against a local stub places server. setUp
 * starts the server, points the fennenex.places_url property at it and stores a position; tearDown
 * stops the server and clears the property. Most tests open the results screen through search(),
 * which waits until the loading bar hides, then check the list rows, the map markers and the
 * intents that rows start. Other tests call PoiSearchHelper directly, open the detail screen for a
 * place reference, or use the start screen's emergency call and term buttons. waitFor is how every
 * test lets background loading finish before asserting.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import de.fennenex.nearbyPOI.NearbyPOIActivity;
import de.fennenex.nearbyPOI.NearbyPOIDetailActivity;
import de.fennenex.nearbyPOI.NearbyPOISearchResultsActivity;
import de.fennenex.nearbyPOI.PoiSearchHelper;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import places.PlacesServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyPOITest {

    /**
     * The Robolectric application; its shadow grants permissions and records the activities the
     * screens start.
     */
    private Application app;
    /**
     * Stub places server, one per test; failedSearchIsReportedOnceAsFailure stops it early, and
     * tearDown calls stop on it in every case.
     */
    private PlacesServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens meet no permission prompt during the tests; the
        // emergency call test relies on CALL_PHONE.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        server = new PlacesServer("stubs/places/places.json", 0);
        // Searches in these tests go to the URL in this property, as
        // failedSearchIsReportedOnceAsFailure shows by repointing it; tearDown clears it so a
        // later test never reaches a stopped server's address.
        System.setProperty("fennenex.places_url", server.getUrl());
        AppPreferences tray = new AppPreferences(app);
        // The stored position the searches measure from; the expected distances, such as ca. 0.18
        // km for the nearest pharmacy, hold only for this point.
        tray.put("POINT_LATITUDE_KEY", 52.52f);
        tray.put("POINT_LONGITUDE_KEY", 13.405f);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fennenex.places_url");
    }

    /**
     * Polls done every 25 ms for at most 400 rounds, about 10 s, and idles the main looper each
     * round so results posted from background work are delivered. It returns quietly on timeout,
     * and the caller's following assertions then report the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Opens the results screen with the term as its searchterm extra and waits until the loading
     * bar is no longer visible, which both the result list and the no-result state need.
     */
    private NearbyPOISearchResultsActivity search(String term) throws InterruptedException {
        Intent intent = new Intent(app, NearbyPOISearchResultsActivity.class).putExtra("searchterm", term);
        NearbyPOISearchResultsActivity activity = Robolectric.buildActivity(NearbyPOISearchResultsActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.pbLoading);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return activity;
    }

    @Test
    public void searchListsMatchingPlacesNearestFirstWithDistancesAndMarkers() throws Exception {
        NearbyPOISearchResultsActivity activity = search("Pharmacy");
        RecyclerView list = activity.findViewById(R.id.rvResults);
        // Measuring and laying out at a full screen size makes the RecyclerView bind its rows;
        // without this, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Only the three pharmacies match the term, and the checks below expect them ordered by
        // distance, nearest first.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = {"Market Square Pharmacy", "Station Pharmacy", "Park Pharmacy"};
        // Distances are shown in km with two decimals, after the ca. prefix.
        String[] footers = {"ca. 0.18 km", "ca. 2.47 km", "ca. 2.96 km"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.header)).getText().toString());
            assertEquals(footers[i], ((TextView) list.getChildAt(i).findViewById(R.id.footer)).getText().toString());
        }
        // A one-element array, because the lambda can only write through an effectively final
        // local.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_poi)).getMapAsync(m -> map[0] = m);
        // Idling lets the getMapAsync callback run before map[0] is read.
        ShadowLooper.idleMainLooper();
        assertEquals(3, map[0].getMarkers().size());
        // Markers follow list order, so index 1 is the second nearest place.
        assertEquals("Station Pharmacy", map[0].getMarkers().get(1).getTitle());

        // a row pans the map to its marker; its info icon opens the details
        list.getChildAt(2).performClick();
        // Clicking the third row, Park Pharmacy, moves the camera onto its latitude of 52.545.
        assertEquals(52.545, map[0].getCameraTarget().latitude, 1e-9);
        list.getChildAt(0).findViewById(R.id.ivInfo).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(NearbyPOIDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The info icon passes the place's reference and its distance in km as a double, here 0.18
        // for the first row.
        assertEquals("pharmacy-market", detail.getStringExtra("reference"));
        assertEquals(0.18, detail.getDoubleExtra("distance", 0), 1e-9);
    }

    @Test
    public void rowsOfAnEarlierListKeepTheirPlacesAfterAnotherSearch() throws Exception {
        // The rows of this first list are kept and clicked only after the second search has built
        // its own list.
        RecyclerView list = search("Pharmacy").findViewById(R.id.rvResults);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        search("Police"); // two places, on a list of their own
        // Index 2 exists only in the first list, because Police yields two places; the info click
        // must still resolve to Park Pharmacy from the first search's results.
        list.getChildAt(2).performClick();
        list.getChildAt(2).findViewById(R.id.ivInfo).performClick();
        assertEquals("pharmacy-park", shadowOf(app).getNextStartedActivity().getStringExtra("reference"));
    }

    @Test
    @Config(qualifiers = "ar")
    public void distancesAreShownUnderALocaleWithArabicDigits() throws Exception {
        RecyclerView list = search("Pharmacy").findViewById(R.id.rvResults);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("ca. 0.18 km", ((TextView) list.getChildAt(0).findViewById(R.id.footer)).getText().toString());
    }

    @Test
    public void termWithoutMatchShowsTheNoResultState() throws Exception {
        NearbyPOISearchResultsActivity activity = search("Veterinarian");
        TextView status = activity.findViewById(R.id.tvNoGPS);
        // With no match, tvNoGPS shows the no-results string and the list gets no adapter at all.
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.nearbyPOI_no_results), status.getText().toString());
        assertNull(((RecyclerView) activity.findViewById(R.id.rvResults)).getAdapter());
    }

    @Test
    public void failedSearchIsReportedOnceAsFailure() throws Exception {
        String url = server.getUrl();
        // an error page where the JSON should be, then no server to connect to
        for (String base : new String[] {url + "/nothing", url}) {
            // A thread-safe list, because the callback may arrive on another thread while waitFor
            // polls.
            List<Boolean> reports = new CopyOnWriteArrayList<>();
            System.setProperty("fennenex.places_url", base);
            // Calls the helper directly with an empty test Location; the callback records only the
            // success flag.
            PoiSearchHelper.searchNearby(app, new Location("test"), "Pharmacy", (result, success) -> reports.add(success));
            waitFor(() -> !reports.isEmpty());
            Thread.sleep(200); // a further report would follow at once
            // Each of the two failures must give exactly one report, and that report must be
            // false.
            assertEquals(Collections.singletonList(false), reports);
            // Stopping the server after the first round leaves nothing listening at the second
            // round's base URL.
            server.stop();
        }
    }

    @Test
    public void detailsShowAddressPhoneWebsiteAndHours() throws Exception {
        // Opened directly with a reference and a distance; the name field fills in once the
        // details have loaded.
        Intent intent = new Intent(app, NearbyPOIDetailActivity.class).putExtra("reference", "gp-mueller").putExtra("distance", 0.29);
        NearbyPOIDetailActivity activity = Robolectric.buildActivity(NearbyPOIDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tvName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Dr. Mueller, General Practitioner", name.getText().toString());
        // The distance extra 0.29 is shown with the Distance: prefix and the same ca. format as
        // the list.
        assertEquals("Distance: ca. 0.29 km", ((TextView) activity.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals("Linden Street 5\n10117 Berlin", ((TextView) activity.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("030 3000001", ((TextView) activity.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlOpening).getVisibility());
        String hours = ((TextView) activity.findViewById(R.id.tvOpeningValues)).getText().toString();
        // Each day is followed by two tabs; a second time range goes on its own line, indented
        // with two tabs, and a day without hours shows Closed.
        assertTrue(hours, hours.startsWith("Monday:\t\t08:00–12:00\n\t\t14:00–18:00\nTuesday:"));
        assertTrue(hours, hours.endsWith("Sunday:\t\tClosed"));
        // The open-state text depends on the current time, so only its presence is checked.
        assertTrue(((TextView) activity.findViewById(R.id.tvOpeningOpenState)).getText().length() > 0);
        // no website in the data: its section stays hidden
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rlWebsite).getVisibility());
    }

    @Test
    public void websiteRowOpensTheSiteAfterConfirming() throws Exception {
        Intent intent = new Intent(app, NearbyPOIDetailActivity.class).putExtra("reference", "pharmacy-market").putExtra("distance", 0.18);
        NearbyPOIDetailActivity activity = Robolectric.buildActivity(NearbyPOIDetailActivity.class, intent).setup().get();
        View website = activity.findViewById(R.id.rlWebsite);
        // The website row becomes visible only after a place that has a website has loaded.
        waitFor(() -> website.getVisibility() == View.VISIBLE);
        website.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts an ACTION_VIEW intent for the site's URL.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://market-pharmacy.example.org", view.getDataString());
    }

    @Test
    public void unknownPlaceLeavesTheDetailScreen() throws Exception {
        Intent intent = new Intent(app, NearbyPOIDetailActivity.class).putExtra("reference", "nowhere").putExtra("distance", 1.0);
        NearbyPOIDetailActivity activity = Robolectric.buildActivity(NearbyPOIDetailActivity.class, intent).setup().get();
        // waitFor does not fail by itself, so the assertion after it is what catches a screen that
        // stays open.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doctorIsCalledAfterConfirmingAndTermsStartTheSearch() {
        // The doctor's number is read from the default shared preferences under pref_doc and is
        // shown exactly as stored.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_doc", "030 9876543").commit();
        NearbyPOIActivity activity = Robolectric.buildActivity(NearbyPOIActivity.class).setup().get();
        assertEquals("030 9876543", ((TextView) activity.findViewById(R.id.tv_call_emergency_nr)).getText().toString());
        activity.findViewById(R.id.llCallMedicalEmergencyService).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(app).getNextStartedActivity();
        // The call intent's data is tel: followed by the stored number, with its space kept.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:030 9876543", call.getDataString());

        LinearLayout urgent = activity.findViewById(R.id.llUrgent);
        // Four quick-search entries; the first one starts the results screen with Emergency doctor
        // as its search term.
        assertEquals(4, urgent.getChildCount());
        urgent.getChildAt(0).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(NearbyPOISearchResultsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Emergency doctor", search.getStringExtra("searchterm"));
    }
}

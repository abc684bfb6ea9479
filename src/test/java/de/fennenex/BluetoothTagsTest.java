/*
 * Runs the tag-tracking feature under Robolectric. A scan result reaches DevicesActivity, and a
 * tap stores the tag in the default SharedPreferences. BluetoothLEService is then built by hand
 * and opens one GATT link for each stored tag. Simulated connection changes on the shadowed device
 * show that only a dropped link posts a notification. Removing the tag, destroying the service, or
 * restarting it with a changed set closes the old links.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import de.fennenex.itracing2.BluetoothLEService;
import de.fennenex.itracing2.devices.DevicesActivity;
import de.fennenex.itracing2.receivers.LinkBackground;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTagsTest {

    /**
     * Asks the adapter for the row view and passes the position as both position and id, which is
     * what a listener receives on a real tap.
     */
    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void addedTagIsWatchedAndReportedOutOfReachUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);

        // the scan finds a tag; a tap adds it
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        BluetoothDevice tag = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(tag).setName("Keys");
        // Only the scan callbacks registered on the shadow LE scanner get the result, so setup()
        // must already have started the activity's scan.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(tag, null, -50, 0));
        }
        ListView found = devices.findViewById(R.id.devices_found_list);
        // A found entry reads as the name, two spaces, then the address.
        assertEquals("Keys  00:11:22:33:AA:BB", found.getAdapter().getItem(0));
        click(found, 0);
        assertEquals(1, prefs.getInt("NRDEVICES", 0));
        assertEquals(Collections.singleton("00:11:22:33:AA:BB"), prefs.getStringSet("DEVICES", null));
        // The tap stores the count and the address set, takes the tag out of the found list and
        // requests the service.
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(BluetoothLEService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the service links to the tag; a dropped link posts the notification
        ServiceController<BluetoothLEService> service = Robolectric.buildService(BluetoothLEService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(tag).getBluetoothGatts().size());
        BluetoothGatt gatt = shadowOf(tag).getBluetoothGatts().get(0);
        shadowOf(tag).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Idling runs work the service posted from the GATT callback before notifications are
        // counted. A connect must post none.
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        shadowOf(tag).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Keys is out of reach.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap on the added tag removes it and stops the service
        click((ListView) devices.findViewById(R.id.devices_added_list), 0);
        // The default of -1 makes the check fail if the key were removed instead of set to zero.
        assertEquals(0, prefs.getInt("NRDEVICES", -1));
        assertEquals(BluetoothLEService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The link captured before removal is closed only once the service is destroyed.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void restartedServiceReenablesReceiverDropsRemovedTagsAndLinksNewOnes() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // commit() writes synchronously, so the service created below sees exactly one stored tag.
        prefs.edit().putStringSet("DEVICES", Collections.singleton("00:11:22:33:AA:01")).putInt("NRDEVICES", 1).commit();
        ComponentName receiver = new ComponentName(app, LinkBackground.class);
        // The link receiver starts disabled, so the later check shows the service enabling it.
        app.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        ServiceController<BluetoothLEService> service = Robolectric.buildService(BluetoothLEService.class).create().startCommand(0, 1);
        BluetoothGatt first = shadowOf(adapter.getRemoteDevice("00:11:22:33:AA:01")).getBluetoothGatts().get(0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        // Only the set changes and the count stays at one. The second start command must close the
        // first link and open one to the new tag.
        prefs.edit().putStringSet("DEVICES", Collections.singleton("00:11:22:33:AA:02")).commit();
        service.startCommand(0, 2);
        assertTrue(shadowOf(first).isClosed());
        assertEquals(1, shadowOf(adapter.getRemoteDevice("00:11:22:33:AA:02")).getBluetoothGatts().size());
    }
}

package de.fennenex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/**
 * An alarm screen opened with location services off, then without a location permission, then with
 * the ringer muted, so that its player is never prepared (and, like a device's, throws on a call
 * that its state doesn't allow).
 */
final class AlarmConditions {
    private AlarmConditions() {
    }

    /** Each time the screen sets itself up, runs for the given seconds and is destroyed; returns the calls it placed. */
    static int calls(Application app, Class<? extends Activity> screen, long seconds) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        int calls = 0;
        for (int pass = 0; pass < 3; pass++) {
            if (pass == 1) {
                shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            } else if (pass == 2) {
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
                ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (Intent.ACTION_CALL.equals(i.getAction())) calls++;
            }
            controller.pause().stop().destroy();
        }
        return calls;
    }
}

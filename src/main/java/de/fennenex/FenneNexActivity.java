package de.fennenex;

import android.support.v7.app.AppCompatActivity;

/**
 * Skeleton (voice12): VoiceActivity and FallDetectionActivity only name the class. main3 owns the
 * real FenneNexActivity; keep theirs when merging.
 */
public class FenneNexActivity extends AppCompatActivity {
}

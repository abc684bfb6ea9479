package de.fennenex.nearbyPOI;

import android.support.v7.app.AppCompatActivity;

public class NearbyPOIActivity extends AppCompatActivity {
}

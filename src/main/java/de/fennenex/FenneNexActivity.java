package de.fennenex;

import android.support.v7.app.AppCompatActivity;

// skeleton: stands in for main3's FenneNexActivity so that settings5's files compile; keep main3's version.
public class FenneNexActivity extends AppCompatActivity {
}

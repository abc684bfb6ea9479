package de.fennenex;

import android.support.v7.app.AppCompatActivity;

public class PanicActivity extends AppCompatActivity {
}

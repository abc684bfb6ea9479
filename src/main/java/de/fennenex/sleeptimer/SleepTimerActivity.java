package de.fennenex.sleeptimer;

import android.support.v7.app.AppCompatActivity;

public class SleepTimerActivity extends AppCompatActivity {
}

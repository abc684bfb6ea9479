package de.fennenex.reminder;

import android.support.v7.app.AppCompatActivity;

public class Remindly_Main_Activity extends AppCompatActivity {
}

package de.fennenex;

import android.preference.PreferenceActivity;

public class Preferences extends PreferenceActivity {
}

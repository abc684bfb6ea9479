package de.fennenex.helper;

import android.app.Activity;

// skeleton: stands in for contacts4's AuthActivity so that settings5's files compile; keep contacts4's version.
public class AuthActivity extends Activity {
}

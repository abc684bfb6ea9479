/*
 * Shows the data-privacy text, rendered from an HTML string resource, on a portrait screen with a
 * toolbar as the action bar. The screen slides in with one animation pair and out with another
 * when Back is pressed. The action bar's home item leads to onBackPressed, and the menu key is
 * swallowed.
 */
package de.fennenex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

public class DataprivacyActivity extends AppCompatActivity {

	// Toolbar used as action bar
	private Toolbar toolbar;

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This exit pair is the counterpart of the enter animation played in onCreate.
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dataprivacy);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Plays the slide-in animation when the screen opens.
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		TextView textView = (TextView) findViewById(R.id.licenses_text_view);
		// Html.fromHtml turns the tags in the string resource into styled text for the view.
		textView.setText(Html.fromHtml(getString(R.string.dataprivacy_html)));
		String versionName = "";
		PackageManager packageManager = getPackageManager();
		try {
			 versionName = " v"
					+ packageManager.getPackageInfo(
							FenneNexActivity.class.getPackage().getName(),
							0).versionName;
		} catch (PackageManager.NameNotFoundException exception) {

		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.title_activity_dataprivacy);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar.setLogo(R.drawable.icon);

		// The toolbar's navigation icon is handled by a separate listener that receives this
		// activity.
		toolbar.setNavigationOnClickListener(new DataprivacyBackListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key means no options menu opens from it.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		switch (itemid) {
		// The home item behaves exactly like Back, including the exit animation, and returning
		// true marks it handled.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}

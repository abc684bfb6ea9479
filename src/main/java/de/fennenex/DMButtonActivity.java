/*
 * Portrait screen with a toolbar and one large button whose raw touch events go to
 * DMButtonTouchListener, which gets both the activity and the button. alarm() hands off to
 * PanicActivity.startPanicAlarm with DMButtonAlarmActivity as the screen to start.
 */
package de.fennenex;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;

/**
 * Dead-man button screen: the big button is held; on release the dead-man alarm starts.
 */
public class DMButtonActivity extends AppCompatActivity {

    void alarm()
    {
        PanicActivity.startPanicAlarm(this, DMButtonAlarmActivity.class);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the mirror of the slide-in started in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView( R.layout.activity_dmbutton );

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.icon_d);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_DMButton);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button dmButton = (Button) this.findViewById(R.id.dmbutton);
        // A touch listener sees press and release as separate events, which a click listener would
        // not report.
        dmButton.setOnTouchListener(new DMButtonTouchListener(this, dmButton));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow is routed to onBackPressed, so it gets the same animation.
        if (android.R.id.home == item.getItemId())
        {
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

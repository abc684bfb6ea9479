package de.fennenex.itracing2.devices;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a found tag adds it to the stored tags.
 */
class FoundDeviceClickListener implements AdapterView.OnItemClickListener {

	final DevicesActivity activity;

	FoundDeviceClickListener( DevicesActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		activity.addDevice( position );
	}
}

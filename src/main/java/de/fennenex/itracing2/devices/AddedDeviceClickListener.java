/*
 * Removes the tapped tag from DevicesActivity's added lists. position is the row index, which
 * matches the index in those parallel lists.
 */
package de.fennenex.itracing2.devices;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a stored tag removes it.
 */
class AddedDeviceClickListener implements AdapterView.OnItemClickListener {

	final DevicesActivity activity;

	AddedDeviceClickListener( DevicesActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		activity.removeDevice( position );
	}
}

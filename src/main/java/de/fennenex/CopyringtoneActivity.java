/*
 * Copies the bundled alarm sounds from the raw resources to a media/alarms folder on external
 * storage and registers each one in the media store as a ringtone, notification and alarm sound.
 * Then it shows a confirmation toast and opens the preferences screen. All the work runs in
 * onCreate on the main thread. Each installRingtone call reads one whole resource into memory,
 * writes it out as name.mp3 and inserts one media store row.
 */
package de.fennenex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;


public class CopyringtoneActivity  extends Activity {

	/**
	 * This is resolved when the activity object is built, and dest ends with a slash so file names
	 * can be appended directly.
	 */
	String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	String dest = externalStorageRoot + "/media/alarms/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.copyringtone);
		
		// The third argument of each call is stored as the artist of that sound's media entry.
		installRingtone(1, "sos_airhorn","SoundBible.com");
		installRingtone(1, "sos_alarmalerteffect","SoundBible.com");
		installRingtone(1, "sos_aliensiren","SoundBible.com");
		installRingtone(1, "sos_bombsiren","SoundBible.com");
		installRingtone(1, "sos_firetrucksiren","SoundBible.com");
		installRingtone(1, "sos_industrialalarm","SoundBible.com");
		installRingtone(1, "sos_intruderalert","SoundBible.com");
		installRingtone(1, "sos_police","SampleArtistOne");
		installRingtone(1, "sos_sirennoise","SampleArtistTwo");
		installRingtone(1, "sos_siren","SoundBible.com");
		installRingtone(1, "sos_strangealarm","SoundBible.com");
		installRingtone(1, "sos_tornadosiren","SoundBible.com");
		installRingtone(1, "sos_warningsiren","SoundBible.com");
		installRingtone(1, "sos_woopwoop","SoundBible.com");

		// The toast is shown whatever the installRingtone calls returned.
		Toast.makeText(getApplicationContext(), R.string.ringtoneinstall_OK, Toast.LENGTH_SHORT).show();
		Intent myIntent = new Intent(getBaseContext(), Preferences.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		// NO_HISTORY keeps the preferences screen off the back stack once the user leaves it.
		getBaseContext().startActivity(myIntent);

	}

	/**
	 * saves the rijngtone to the media database
	 */
	public boolean installRingtone(int id, String filename,String source) {
		// the raw resource is looked up by its file name
		int resourceId = getBaseContext().getResources().getIdentifier(filename, "raw", getBaseContext().getPackageName());
		// getIdentifier returns 0 for an unknown name, and openRawResource then throws, so every
		// name passed in must exist under res/raw.
		InputStream fIn = getBaseContext().getResources().openRawResource(resourceId);
		byte[] buffer = null;
		int size = 0;
		try {
			// available() is taken as the full length of the raw resource, and a single read fills
			// the buffer; an I/O failure returns false.
			size = fIn.available();
			buffer = new byte[size];
			fIn.read(buffer);
			fIn.close();
		} catch (IOException e) {
		try { fIn.close(); } catch (IOException ignored) { }
		return false;
			}

		String path = dest;
		String fileName = filename + ".mp3";

		boolean exists = (new File(path)).exists();
		if (!exists) {
			// mkdirs creates every missing folder along the path, not just the last one.
			new File(path).mkdirs();
		}

		FileOutputStream save = null;
		try {
			// An existing file with the same name is overwritten, so running the install again
			// replaces the copies.
			save = new FileOutputStream(path + fileName);
			save.write(buffer);
			save.flush();
			save.close();
		} catch (FileNotFoundException e) {
			// Here the file could not be opened, so there is nothing to close.
			return false;
		} catch (IOException e) {
			// the file was opened, so close it
			try { save.close(); } catch (IOException ignored) { }
			return false;
		}
		File soundFile = new File(path, fileName);

		// The 4 is only an initial capacity; the map grows to hold the nine values put below.
		ContentValues values = new ContentValues(4);
		long current = System.currentTimeMillis();
		values.put(MediaStore.MediaColumns.DATA, path + fileName);
		values.put(MediaStore.MediaColumns.TITLE, filename);

		// DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
		values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));

		values.put(MediaStore.Audio.Media.MIME_TYPE,"audio/mpeg");

		values.put(MediaStore.Audio.Media.ARTIST, source);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
		// The URI built from the file path selects the audio table that receives the new row.
		this.getContentResolver().insert(uri, values);
		return true;
	}
}

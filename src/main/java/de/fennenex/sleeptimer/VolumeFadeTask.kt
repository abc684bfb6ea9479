/*
 * Lowers the music stream one step at a time on a background thread until it reads zero, then
 * calls onFinished, which subclasses override.
 */
package de.fennenex.sleeptimer

import android.content.Context
import android.media.AudioManager
import android.os.AsyncTask

import java.util.concurrent.TimeUnit

abstract class VolumeFadeTask(context: Context) : AsyncTask<Any, Any, Any>() {
    private val mAudioManager: AudioManager
    private val mOriginalVolume: Int

    init {
        this.mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        this.mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    override fun doInBackground(vararg params: Any): Any? {
        // 2000 ms between steps.
        val interval = TimeUnit.SECONDS.toMillis(2)
        // The loop ends only when the volume reads zero, so it stops only there or when the thread
        // is interrupted.
        while (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
            Thread.sleep(interval)
        }

        // Runs on the worker thread, not on the main thread as onPostExecute would.
        onFinished()
        return Unit
    }

    override fun onCancelled() {}

    protected open fun onFinished() {}
}

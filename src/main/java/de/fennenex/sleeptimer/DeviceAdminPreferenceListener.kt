/*
 * Decides whether a settings switch may change: turning it on requires the app's device admin
 * receiver to be active, and asks the fragment to request admin when it is not, while turning it
 * off is always accepted.
 */
package de.fennenex.sleeptimer

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.support.v7.preference.Preference

internal class DeviceAdminPreferenceListener(private val fragment: SettingsFragment) :
    Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        var newState = newValue as Boolean
        if (newState) {
            val devicePolicyManager =
                fragment.activity?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            val devAdminReceiver = ComponentName(fragment.context, SleepTimerAdminReceiver::class.java)

            if (!devicePolicyManager.isAdminActive(devAdminReceiver)) {
                fragment.requestAdmin(devAdminReceiver)
            }

            // Checked again after the request, so the switch turns on only if admin is active at
            // this moment.
            newState = devicePolicyManager.isAdminActive(devAdminReceiver)
        } else {
            // switching off needs no admin rights
            newState = true
        }
        return newState
    }
}

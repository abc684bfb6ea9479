/*
 * Shows the bundled open source licenses page in a dialog. onCreateDialog inflates a WebView,
 * loads an HTML file from the app's assets into it, and places it in an AlertDialog with a title
 * and an OK button that only dismisses.
 */
package app.licenses

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.webkit.WebView
import de.fennenex.R

class LicensesDialogFragment : DialogFragment() {

    /**
     * Called when the fragment's view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(): LicensesDialogFragment {
            return LicensesDialogFragment()
        }
    }

    /**
     * Create license dialog showing the bundled open source licenses page.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout's root view must be a WebView, or this cast throws ClassCastException. It is
        // inflated without a parent because the dialog attaches it through setView.
        val webView: WebView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_licenses, null) as WebView
        webView.loadUrl("file:///android_asset/open_source_licenses.html")

        // Create the dialog
        return AlertDialog
                .Builder(
                        context
                                ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context"),
                        R.style.Theme_AppCompat_Light_Dialog_Alert
                )
                .setTitle(getString(R.string.preference_open_source_licenses_title))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create()
    }
}

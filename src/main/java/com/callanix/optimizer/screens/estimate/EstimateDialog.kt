/*
 * Shows a full-screen dialog with no title that asks the user to rate the app. The OK button opens
 * the app's store listing, found by its own package name, and then closes the dialog. The close
 * icon and the "not now" button only close it. Dependencies are injected from the application
 * component before the fragment's own creation runs.
 */
package com.callanix.optimizer.screens.estimate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseDialogFragment
import javax.inject.Inject

class EstimateDialog : BaseDialogFragment(), View.OnClickListener {

    companion object {
        val TAG: String = EstimateDialog::class.java.simpleName
    }
    
    @Inject
    lateinit var keyStorage: KeyStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        (requireContext().applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which happens after onCreate, so
        // it is set here.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_estimate, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three controls share onClick, which tells them apart by view id. btnOk is looked up
        // as a TextView, which also matches a Button, since Button extends TextView.
        requireView().findViewById<TextView>(R.id.btnOk).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNotNow).setOnClickListener(this)
    }

    override fun getTitleForMetric(): String {
        return "Оценить"
    }

    override fun onClick(view: View) {
        val context = requireContext()
        val appPackageName = context.packageName
        when (view.id) {
            // Both ways of closing only dismiss, with no other side effect.
            R.id.ivClose, R.id.btnNotNow -> dismiss()
            R.id.btnOk -> {
                try {
                    // Tries the store app first through the market scheme. If no activity handles
                    // that scheme, ActivityNotFoundException sends the user to the store's web
                    // page instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                }

                // Runs after either launch, so the dialog is gone when the user comes back.
                dismiss()
            }
        }
    }
}

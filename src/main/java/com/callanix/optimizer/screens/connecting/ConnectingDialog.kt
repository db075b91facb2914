/*
 * Shows a non-cancellable full-screen dialog in which a circular progress bar drives a series of
 * status texts, then notifies the host. newInstance stores the launch flag in the arguments, and
 * onCreate reads it back. onViewCreated sets the bar width and calls launch if the flag is set.
 * launch moves to DETECT_SIGNAL, and updateStage starts the bar toward 100. Its per-value callback
 * moves stage forward and re-enters updateStage, ending in FINISH, which calls onTimeEnded on the
 * host that onAttach required to implement OnDialogListener.
 */
package com.callanix.optimizer.screens.connecting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.callanix.optimizer.R
import com.callanix.optimizer.utils.px
import com.callanix.optimizer.view.CircleProgressBar
import com.callanix.optimizer.view.ProgressListener

class ConnectingDialog : DialogFragment() {

    interface OnDialogListener {
        fun onTimeEnded()
    }

    companion object {
        val TAG: String = ConnectingDialog::class.java.simpleName

        const val KEY_NEED_LAUNCH = "need_launch"
        const val START = 1
        const val DETECT_SIGNAL = 2
        const val NETWORK_SETTINGS = 3
        const val FIND_SERVER = 4
        const val FINISH = 5

        fun newInstance(isNeedLaunchImmediately: Boolean): ConnectingDialog {
            val dialog = ConnectingDialog()

            val args = Bundle()
            args.putBoolean(KEY_NEED_LAUNCH, isNeedLaunchImmediately)
            dialog.arguments = args
            return dialog
        }
    }

    private var listener: OnDialogListener? = null

    private var isNeedLaunchImmediately = false
    /**
     * Current step of the sequence, compared against the companion constants; it stays START until
     * launch runs.
     */
    private var stage = START

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullDialog)
        // requireArguments throws if the fragment was built without arguments, so instances must
        // come from newInstance.
        isNeedLaunchImmediately = requireArguments().getBoolean(KEY_NEED_LAUNCH)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against the container.
        val view = inflater.inflate(R.layout.dialog_loading, null)
        isCancelable = false

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CircleProgressBar>(R.id.cpb).setProgressWidth(5.px)

        if (isNeedLaunchImmediately) {
            launch()
        }
    }

    /**
     * requireView throws unless the view exists, so launch works only between onCreateView and
     * view destruction, whether it is called from onViewCreated or by the host later.
     */
    fun launch() {
        if (requireView().findViewById<AppCompatTextView>(R.id.tvPercent) != null) {
            stage = DETECT_SIGNAL
            updateStage()
        }
    }

    private fun updateStage() {
        when (stage) {
            // START has no UI work and is the state before launch.
            START -> {

            }
            DETECT_SIGNAL -> {
                requireView().findViewById<TextView>(R.id.tvStatus).setText(R.string.start_signal)

                requireView().findViewById<CircleProgressBar>(R.id.cpb).setProgress(100
                ) { value: Int ->
                    val tvPercent =
                        requireView().findViewById<AppCompatTextView>(R.id.tvPercent)
                    tvPercent.text = value.toString()

                    // Example: value 50 switches stage to NETWORK_SETTINGS once, and the guard
                    // keeps later ticks in 34..67 from resetting the text. Value 70 does the same
                    // for FIND_SERVER. Values 0..33 leave DETECT_SIGNAL showing.
                    when (value) {
                        in 0..33 -> {
                        }
                        in 34..67 -> {
                            if (stage != NETWORK_SETTINGS) {
                                stage = NETWORK_SETTINGS
                                updateStage()
                            }
                        }
                        in 68..99 -> {
                            if (stage != FIND_SERVER) {
                                stage = FIND_SERVER
                                updateStage()
                            }
                        }
                        else -> {
                            // This branch covers 100 and any value outside 0..99. It has no guard,
                            // so each such value reaches onTimeEnded.
                            stage = FINISH
                            updateStage()
                        }
                    }
                }
            }
            NETWORK_SETTINGS -> {
                requireView().findViewById<TextView>(R.id.tvStatus)
                    .setText(R.string.start_settings)
            }
            FIND_SERVER -> {
                requireView().findViewById<TextView>(R.id.tvStatus)
                    .setText(R.string.start_servers)
            }
            FINISH -> {
                // listener is null after onDetach, so a detached dialog notifies nobody.
                listener?.onTimeEnded()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnDialogListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Dropping the reference keeps the dialog from holding the host after detaching.
        listener = null
    }

}

/*
 * Base dialog fragment that, when the subclass gives a non-null title, reports a screen open in
 * onCreate and a screen close in onDestroy. A null title skips both reports. A recreated fragment
 * runs onCreate again and reports another open.
 */
package com.callanix.optimizer.screens.common

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.callanix.optimizer.R
import com.callanix.optimizer.utils.AmplitudeEvent
import com.callanix.optimizer.utils.YandexHelper

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getTitleForMetric(): String?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getTitleForMetric()?.let {
            YandexHelper.reportAboutScreen(it)
            AmplitudeEvent.reportEvent(getString(R.string.action_open_screen), it)
        }
    }

    override fun onDestroy() {
        getTitleForMetric()?.let {
            AmplitudeEvent.reportEvent(getString(R.string.action_close_screen), it)
        }
        super.onDestroy()
    }
}

/*
 * Base fragment that reports a screen open in onCreate and a screen close in onDestroy, but only
 * when the subclass gives a non-null title. A recreated fragment reports the open again.
 */
package com.callanix.optimizer.screens.common

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.callanix.optimizer.R
import com.callanix.optimizer.utils.AmplitudeEvent
import com.callanix.optimizer.utils.YandexHelper

abstract class BaseFragment : Fragment() {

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

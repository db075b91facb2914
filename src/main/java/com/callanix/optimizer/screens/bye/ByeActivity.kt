package com.callanix.optimizer.screens.bye

import android.os.Bundle
import android.os.Handler
import com.callanix.optimizer.R
import com.callanix.optimizer.screens.common.BaseActivity

// Экран прощания при выходе: показывается несколько секунд и закрывается.
class ByeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.actitvity_bye)
        isReopenEnabled = false

        initHandler()
    }

    private fun initHandler() {
        // The Handler is bound to the thread that creates it, so finish runs on the UI thread 3000
        // ms later.
        Handler().postDelayed({ finish() }, 3000) // через 3 секунды экран закрывается
    }

    override fun getTitleForAnalytics(): String {
        return "Выход"
    }
}

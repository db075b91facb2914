/*
 * Shows the apps passed in the launching intent with checkboxes, and shows how much internal
 * memory is used as a percentage. globalState holds the state of the master checkbox. The adapter
 * reports item-level changes through onStateAllChange into updateState, and a master checkbox
 * click pushes the new state down with changeState. The block button gathers the items marked
 * SELECTED, opens the close screen with them and finishes.
 */
package com.callanix.optimizer.screens.speed_up.apps

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.NOT_SELECTED
import com.callanix.optimizer.model.SELECTED
import com.callanix.optimizer.model.SELECTED_NOT_ALL
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.screens.common.AppAdapter
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.speed_up.close.SpeedUpCloseActivity
import com.callanix.optimizer.utils.MemoryUtils

class SpeedUpAppsActivity : BaseActivity() {

    private lateinit var adapter: AppAdapter
    // 1 - all selected, 2 - none selected, 3 - some selected
    private var globalState = SELECTED
    private lateinit var appItems: ArrayList<AppItem>



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speed_up_apps)

        // The !! throws if the activity is started without this extra, so launch it with
        // makeIntent.
        appItems = intent.getParcelableArrayListExtra(KEY_APPS)!!

        adapter = AppAdapter(object : AppAdapter.OnItemClick {
            override fun onStateAllChange(state: Int) {
                updateState(state)
            }
        }, SPEED_UP)
        // Every item starts in the SELECTED state, which matches the initial globalState.
        adapter.changeDataSet(appItems, globalState)

        initUI()
    }

    private fun initUI() {
        val totalInternalMemorySize = MemoryUtils.getTotalInternalMemorySize()
        // Converting to Double before dividing keeps the fraction. For example, a total of 64 with
        // 16 available gives 48 / 64 * 100 = 75.0.
        val usedPercent = (totalInternalMemorySize - MemoryUtils.getAvailableInternalMemorySize())
                .toDouble() / totalInternalMemorySize * 100

        val tvSize = findViewById<AppCompatTextView>(R.id.tvSize)
        tvSize.text = MemoryUtils.returnToDecimalPlaces(usedPercent)

        val ivCheckBox = findViewById<AppCompatImageView>(R.id.ivCheckbox)
        ivCheckBox.setOnClickListener {
            // Both NOT_SELECTED and SELECTED_NOT_ALL switch to SELECTED, so a partial selection
            // becomes a full selection on click.
            if (globalState == SELECTED) {
                updateState(NOT_SELECTED)
            } else {
                updateState(SELECTED)
            }

            // This runs after updateState so that the adapter receives the newly assigned
            // globalState.
            adapter.changeState(globalState)
        }

        val btnBlock = findViewById<AppCompatTextView>(R.id.btnBlock)
        btnBlock.setOnClickListener {
            // The adapter's items carry the per-item states the user toggled.
            val appItems = adapter.apps

            val result = ArrayList<AppItem>()

            for (item: AppItem in appItems) {
                if (item.state == SELECTED) {
                    result.add(item)
                }
            }

            startActivity(SpeedUpCloseActivity.makeIntent(this, result, SPEED_UP))
            // Finishing keeps Back from returning to this list.
            finish()
        }

        val tvCountApps = findViewById<AppCompatTextView>(R.id.tvCountApps)
        val format = getString(R.string.speed_up_running_bg)
        // The count is the number of apps passed in, not the number selected.
        tvCountApps.text = String.format(format, appItems.size)

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)

        rv.adapter = adapter
    }

    /**
     * This is shared by the adapter callback and the master checkbox. The block button stays
     * disabled only while nothing is selected.
     */
    private fun updateState(state: Int) {
        globalState = state
        val btnBlock = findViewById<AppCompatTextView>(R.id.btnBlock)
        btnBlock.isEnabled = state != NOT_SELECTED
        btnBlock.isClickable = state != NOT_SELECTED

        // The else branch covers NOT_SELECTED and any other value.
        when (state) {
            SELECTED -> findViewById<AppCompatImageView>(R.id.ivCheckbox)
                    .setImageResource(R.drawable.ic_checkbox)

            SELECTED_NOT_ALL -> {
                findViewById<AppCompatImageView>(R.id.ivCheckbox)
                        .setImageResource(R.drawable.checkbox_selected_not_all)
            }

            else -> {
                findViewById<AppCompatImageView>(R.id.ivCheckbox)
                        .setImageResource(R.drawable.circle_blue_dark)
            }
        }
    }

    override fun getTitleForAnalytics() = "ОЗУ. Cписок"

    companion object {
        private const val KEY_APPS = "apps"
        /**
         * onCreate reads the list back with getParcelableArrayListExtra, so the AppItem elements
         * travel as Parcelables.
         */
        fun makeIntent(activity: Activity, appItems: ArrayList<AppItem>): Intent {
            val intent = Intent(activity, SpeedUpAppsActivity::class.java)
            intent.putExtra(KEY_APPS, appItems)
            return intent
        }
    }
}

/*
 * Lists the apps found by the battery scan in a three-column grid and lets the user choose which
 * ones to hand on. The app list comes in as a parcelable extra; makeIntent builds that intent. The
 * AppAdapter shows every item as selected at the start and calls onStateAllChange as the overall
 * selection changes, which turns the save button on or off. On save, the items still marked
 * SELECTED go to SpeedUpCloseActivity with the BATTERY_PROTECTION type, and this screen closes.
 */
package com.callanix.optimizer.screens.battery_protection.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callanix.optimizer.R
import com.callanix.optimizer.model.AppItem
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.NOT_SELECTED
import com.callanix.optimizer.model.SELECTED
import com.callanix.optimizer.screens.common.AppAdapter
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.screens.speed_up.close.SpeedUpCloseActivity

class BatteryProtectionListActivity : BaseActivity(), AppAdapter.OnItemClick {

    private lateinit var appItems: ArrayList<AppItem>
    private lateinit var adapter: AppAdapter

    companion object {
        private const val KEY_APPS = "apps"

        fun makeIntent(activity: Activity, appItems: ArrayList<AppItem>): Intent {
            return Intent(activity, BatteryProtectionListActivity::class.java).apply {
                putExtra(KEY_APPS, appItems)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_battery_list)

        // The !! throws if the intent has no app list, so this screen must be started through
        // makeIntent.
        appItems = intent.getParcelableArrayListExtra<AppItem>(KEY_APPS)!!

        adapter = AppAdapter(this, BATTERY_PROTECTION)
        // Every item begins in the SELECTED state, so saving without changes passes on the whole
        // list.
        adapter.changeDataSet(appItems, SELECTED)

        initUI()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).setText(R.string.battery_title)


        findViewById<ImageView>(R.id.ivBack).setOnClickListener { v: View? -> onBackPressed() }
        findViewById<AppCompatTextView>(R.id.btnSave).setOnClickListener { v: View? ->
            val apps = ArrayList<AppItem>()
            // Reads the adapter's current list, not appItems, so the selection changes made in the
            // grid are the ones used.
            for (appItem in adapter.apps) {
                if (appItem.state == SELECTED) {
                    apps.add(appItem)
                }
            }

            startActivity(SpeedUpCloseActivity.makeIntent(this, apps, BATTERY_PROTECTION))
            // Finishing here means Back from the next screen does not return to this list.
            finish()
        }



        // The count shows the size of the list that came in, not how many apps are still selected.
        findViewById<AppCompatTextView>(R.id.tvCountApps).text = String.format(
            getString(R.string.speed_up_running_bg),
            appItems.size
        )

        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = adapter
    }

    /**
     * With state NOT_SELECTED the save button is both disabled and made unclickable, so nothing
     * can be passed on with no apps selected.
     */
    override fun onStateAllChange(state: Int) {
        findViewById<AppCompatTextView>(R.id.btnSave).isEnabled =
            state != NOT_SELECTED
        findViewById<AppCompatTextView>(R.id.btnSave).isClickable =
            state != NOT_SELECTED
    }

    override fun getTitleForAnalytics(): String {
        return "Батарея. Cписок"
    }
}

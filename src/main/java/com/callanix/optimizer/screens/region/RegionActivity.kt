/*
 * Lists proxy countries, each with its servers, and saves the user's pick to KeyStorage.
 * RegionViewModel loads the list, and the observer rebuilds the ExpandableAdapter from it. The
 * adapter calls back into expandGroupEvent and clickItem. A country is chosen directly, while a
 * server is stored only after a rewarded ad pays out. Either choice sets RESULT_OK and finishes
 * the screen.
 */
package com.callanix.optimizer.screens.region

import android.app.Activity
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.proxy.Country
import com.callanix.optimizer.model.proxy.Server
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.common.BaseActivity
import com.callanix.optimizer.utils.ad.RewardCallback

import android.os.Bundle

import javax.inject.Inject

class RegionActivity : BaseActivity(), ExpandableAdapter.ExpandableListener {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var keyStorage: KeyStorage
    lateinit var viewModel: RegionViewModel
    /**
     * Set only by the observer, so clickItem and clearSelected rely on the adapter having been
     * built from this same list.
     */
    lateinit var countries: List<Country>

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_region)

        // viewModelFactory is lateinit and is injected at the top of onCreate; reading it before
        // that would throw UninitializedPropertyAccessException.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(RegionViewModel::class.java)

        viewModel.countriesLiveData.observe(this, Observer { listCountries ->
            countries = listCountries
            // Each emission replaces the adapter and expands every group, so the whole list starts
            // out open.
            findViewById<ExpandableListView>(R.id.elv).setAdapter(ExpandableAdapter(this,this, listCountries))
            for (i in listCountries.indices) {
                findViewById<ExpandableListView>(R.id.elv).expandGroup(i)
            }
        })

        viewModel.load()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvTitle).setText(R.string.region_select)
        // Defaults the result to cancelled, so leaving by back or ivBack reports no selection.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean) {
        // Flips the group's current state; the adapter reports that state, and the list itself
        // does not handle the click.
        if (isExpanded) findViewById<ExpandableListView>(R.id.elv).collapseGroup(groupPosition)
        else findViewById<ExpandableListView>(R.id.elv).expandGroup(groupPosition)
    }

    override fun clickItem(groupPosition: Int, childPosition: Int, isSelected: Boolean) {
        // -1 marks a click on the country row itself. Picking a country clears any stored server,
        // so the country is saved without a server.
        if (childPosition == -1) {
            clearSelected()
            countries[groupPosition].isSelected = true

            keyStorage.server = null
            keyStorage.country = countries[groupPosition]

            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Picking a server depends on the rewarded ad. Selection, storage and RESULT_OK happen
            // only inside onReward.
            val isRewardShown = (applicationContext as MyApp).adHelper.showReward(this, object : RewardCallback {
                override fun onReward() {
                    clearSelected()
                    countries[groupPosition].servers[childPosition].isSelected = true

                    keyStorage.country = countries[groupPosition]

                    keyStorage.server = countries[groupPosition].servers[childPosition]

                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
            // A false result from showReward means no ad was shown, so nothing is selected and the
            // user is asked to wait.
            if (!isRewardShown) Toast.makeText(this, R.string.region_ad_loading, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resets every country and server flag so that only the newly chosen entry ends up marked as
     * selected.
     */
    private fun clearSelected() {
        countries.forEach {country ->
            country.isSelected = false
            country.servers.forEach { server ->
                server.isSelected = false
            }
        }
    }

    override fun getTitleForAnalytics() = "Регионы"

}

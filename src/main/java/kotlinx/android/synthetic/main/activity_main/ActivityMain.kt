// View accessors for layout activity_main, standing in for the removed kotlin-android-extensions plugin.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.callanix.optimizer.R
import com.google.android.material.tabs.TabLayout

val Activity.tabs: TabLayout get() = findViewById(R.id.tabs)

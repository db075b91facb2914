// View accessors for layout activity_memory_scan, standing in for the removed kotlin-android-extensions plugin.
package kotlinx.android.synthetic.main.activity_memory_scan

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.callanix.optimizer.R

/**
 * Each property runs findViewById again on every read and caches nothing, and its non-null return
 * type makes a read fail on an activity whose current layout lacks that id.
 */
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.pb: ProgressBar get() = findViewById(R.id.pb)
val Activity.pb2: ProgressBar get() = findViewById(R.id.pb2)
val Activity.pb3: ProgressBar get() = findViewById(R.id.pb3)
val Activity.tvSize: TextView get() = findViewById(R.id.tvSize)
val Activity.tvMeasure: TextView get() = findViewById(R.id.tvMeasure)
/**
 * llSearch is typed as plain View, so callers get only View members such as visibility and clicks
 * unless they cast.
 */
val Activity.llSearch: View get() = findViewById(R.id.llSearch)

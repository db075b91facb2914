// View accessors for layout activity_speed_up_close, standing in for the removed kotlin-android-extensions plugin.
package kotlinx.android.synthetic.main.activity_speed_up_close

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.callanix.optimizer.R

/**
 * tvTitle and ivBack are also declared for other layouts in sibling packages; the import at a call
 * site decides which extension it gets, and all of them look up the same R.id value.
 */
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.tvDesc: TextView get() = findViewById(R.id.tvDesc)
val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)
/**
 * The three app slots run in parallel: ivAppN is a slot's icon and rlAppN its container, for N
 * from 1 to 3, each found afresh on every read.
 */
val Activity.ivApp1: ImageView get() = findViewById(R.id.ivApp1)
val Activity.ivApp2: ImageView get() = findViewById(R.id.ivApp2)
val Activity.ivApp3: ImageView get() = findViewById(R.id.ivApp3)
val Activity.rlApp1: RelativeLayout get() = findViewById(R.id.rlApp1)
val Activity.rlApp2: RelativeLayout get() = findViewById(R.id.rlApp2)
val Activity.rlApp3: RelativeLayout get() = findViewById(R.id.rlApp3)
val Activity.tvAll: TextView get() = findViewById(R.id.tvAll)
val Activity.tvCurrent: TextView get() = findViewById(R.id.tvCurrent)
/**
 * clUfo and ivUfoLight are typed as plain View, so only View members are available without a cast.
 */
val Activity.clUfo: View get() = findViewById(R.id.clUfo)
val Activity.ivUfoLight: View get() = findViewById(R.id.ivUfoLight)

/*
 * Follows back from the home screen. Back must show the bye dialog, found by ByeDialog.TAG after a
 * second, with one child in its ad container. Stay closes the dialog without opening anything. The
 * first task row opens BlankActivity, which goes on to the flow matching the row's tag. Go out
 * finishes home and opens ByeActivity, which is still open two seconds later and finishing after
 * three.
 */
package com.callanix.optimizer

import android.Manifest
import android.view.View
import android.view.ViewGroup
import com.callanix.optimizer.screens.blank.BlankActivity
import com.callanix.optimizer.screens.bye.ByeActivity
import com.callanix.optimizer.screens.bye.ByeDialog
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity
import com.callanix.optimizer.screens.main.MainActivity
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.permission.PermissionBatteryProtectionActivity
import com.callanix.optimizer.screens.permission.PermissionSpeedUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExitTest {

    /**
     * One second of looper time passes before the lookup; the cast fails if no dialog with that
     * tag was added.
     */
    private fun bye(main: MainActivity): ByeDialog {
        main.onBackPressed()
        AppHost.pass(1)
        return main.supportFragmentManager.findFragmentByTag(ByeDialog.TAG) as ByeDialog
    }

    private fun ByeDialog.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        AppHost.pass(1)
    }

    @Test
    fun backOffersTasksOrExit() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = AppHost.home() as MainActivity

        var dialog = bye(main)
        assertEquals(1, dialog.requireView().findViewById<ViewGroup>(R.id.rlAd).childCount)
        dialog.click(R.id.btnStay)
        assertFalse(dialog.isAdded)
        assertNull(shadowOf(main).nextStartedActivity)

        dialog = bye(main)
        val row = dialog.requireView().findViewById<ViewGroup>(R.id.llTypes).getChildAt(0)
        row.performClick()
        AppHost.pass(1)
        val blank = AppHost.next(main) as BlankActivity
        // The row's tag indexes this list: 0 speed-up permission, 1 memory scan, 2 battery
        // permission, 3 CPU scan.
        val flows = listOf(PermissionSpeedUpActivity::class.java, MemoryScanActivity::class.java,
            PermissionBatteryProtectionActivity::class.java, CPUScanActivity::class.java)
        assertEquals(flows[row.tag as Int].name, shadowOf(blank).nextStartedActivity.component!!.className)
        assertFalse(dialog.isAdded)

        bye(main).click(R.id.btnGoOut)
        assertTrue(main.isFinishing)
        val byeActivity = AppHost.next(main) as ByeActivity
        AppHost.pass(2)
        assertFalse(byeActivity.isFinishing)
        AppHost.pass(1)
        assertTrue(byeActivity.isFinishing)
    }
}

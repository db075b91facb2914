/*
 * Acts as an invisible router that never sets a content view. It reads a task type from its launch
 * intent, starts the matching screen and closes itself. Every branch finishes at once except
 * CLEAN, which may first ask for write access to external storage. In that case it waits for
 * onRequestPermissionsResult to either open the scan or finish.
 */
package com.callanix.optimizer.screens.blank

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.callanix.optimizer.MyApp
import com.callanix.optimizer.R
import com.callanix.optimizer.model.BATTERY_PROTECTION
import com.callanix.optimizer.model.CLEAN
import com.callanix.optimizer.model.CLEAR_APP
import com.callanix.optimizer.model.CPU
import com.callanix.optimizer.model.SPEED_UP
import com.callanix.optimizer.repository.KeyStorage
import com.callanix.optimizer.screens.cpu.scan.CPUScanActivity
import com.callanix.optimizer.screens.memory.clean.MemoryCleanActivity
import com.callanix.optimizer.screens.memory.scan.MemoryScanActivity
import com.callanix.optimizer.screens.permission.PermissionBatteryProtectionActivity
import com.callanix.optimizer.screens.permission.PermissionSpeedUpActivity
import javax.inject.Inject

// Экран-роутер: принимает тип задачи и сам решает, какой экран запустить.
// Здесь же собрана логика запроса разрешения на запись.
class BlankActivity : AppCompatActivity() {

    companion object {
        /**
         * Private key, so other screens set the type through makeIntent.
         */
        private const val KEY_TYPE = "type"
        /**
         * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to
         * this code.
         */
        const val RC_WRITE_STORAGE = 1

        // Intent для запуска роутера с нужным типом задачи.
        fun makeIntent(activity: Activity, type: Int) = Intent(activity, BlankActivity::class.java).apply {
            putExtra(KEY_TYPE, type)
        }
    }

    @Inject
    lateinit var keyStorage: KeyStorage

    /**
     * The extra falls back to this initial 0; any value matching none of the constants takes the
     * else branch and shows the coming-soon toast.
     */
    var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as MyApp).component.inject(this)
        super.onCreate(savedInstanceState)
        type = intent.getIntExtra(KEY_TYPE, type)

        when (type) {
            SPEED_UP -> { // ускорение
                startActivity(Intent(this, PermissionSpeedUpActivity::class.java))
                finish()
            }
            // Only this branch does not call finish here; the activity stays open until the scan
            // is launched or the permission is refused.
            CLEAN -> launchCheckPermission() // поиск файлов в памяти
            BATTERY_PROTECTION -> { // защита батареи
                startActivity(Intent(this, PermissionBatteryProtectionActivity::class.java))
                finish()
            }
            CPU -> { // перегрев процессора
                startActivity(Intent(this, CPUScanActivity::class.java))
                finish()
            }
            CLEAR_APP -> { // очистка памяти
                // makeIntent never sets "size", so routing through it hands MemoryCleanActivity 0;
                // only an intent built elsewhere with that extra passes a real value.
                val size = intent.getLongExtra("size", 0)
                startActivity(MemoryCleanActivity.makeIntent(this, size))
                finish()
            }
            else -> {
                Toast.makeText(this, R.string.coming_soon, Toast.LENGTH_LONG).show()
                finish()
            }
        }

    }

    // Для поиска мусорных файлов нужно WRITE_EXTERNAL_STORAGE -
    // если разрешения ещё нет, запрашиваем его, иначе сразу идём дальше.
    private fun launchCheckPermission() {
        // Проверка разрешений - API >= 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23; on older versions the install-time grant
            // is enough, hence the direct launch in the outer else branch.
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Opens the system prompt; the answer arrives later in onRequestPermissionsResult
                // with RC_WRITE_STORAGE as the request code.
                checkPermissions(RC_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                launchCleanActivity()
            }
        } else {
            launchCleanActivity()
        }
    }

    // Переходим к самому сканированию, роутер закрываем.
    private fun launchCleanActivity() {
        startActivity(Intent(this, MemoryScanActivity::class.java))
        finish()
    }

    /**
     * Requests all given permissions under callbackId if any is missing; when all are already
     * granted it goes straight to the scan.
     */
    private fun checkPermissions(callbackId: Int, vararg permissionsId: String) {
        val granted = hasPermission(*permissionsId)
        if (!granted) {
            try {
                ActivityCompat.requestPermissions(this, permissionsId, callbackId)
            } catch (e: Exception) {

            }
        } else {
            launchCleanActivity()
        }
    }

    /**
     * ANDs the grant state of every permission, so one denial makes the result false; after that,
     * && skips the remaining checks, and an empty list yields true.
     */
    private fun hasPermission(vararg permissionsId: String): Boolean {
        var granted = true
        for (p in permissionsId) {
            granted = granted && ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED
        }
        return granted
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            RC_WRITE_STORAGE -> {
                // Only the first result is inspected because a single permission is requested; an
                // empty array, as when the prompt is interrupted, counts as a refusal and closes
                // the router.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCleanActivity()
                } else {
                    finish()
                }
            }
        }
        // Reached for every request code, including ones this activity ignores.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}

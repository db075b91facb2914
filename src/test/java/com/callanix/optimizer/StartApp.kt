package com.callanix.optimizer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start program (kept out of the default test run): launches the app from its manifest, lets
 * the splash's 3 s pass and prints the activity that shows with the texts of its visible views.
 * Run it with `mvn -B test -Dtest=StartApp`. With Robolectric's native graphics it also saves
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val splash = AppHost.launch()
        println("== ${splash.javaClass.simpleName}")
        AppHost.pass(3)
        val shown = AppHost.next(splash) ?: splash
        AppHost.pass(1)
        val root = shown.window.decorView
        println("== ${shown.javaClass.name}")
        printTexts(root)
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screen saved: target/start-screen.png")
        } catch (e: Throwable) {
            println("== no screen image: $e")
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) {
            val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "text"
            println("  $name: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

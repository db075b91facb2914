/*
 * Kotlin extension helpers for Android views: hit-rect overlap tests, conversions by system
 * display density, checkbox changes without the transition animation, animated progress, and text
 * captions clipped to DEFAULT_LINES lines with a coloured suffix. For setExpandableText, the text
 * is measured after layout and then replaced with a clipped version.
 */
package com.callanix.optimizer.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.color
import com.callanix.optimizer.R

const val MAX_LINES = Int.MAX_VALUE
const val DEFAULT_LINES = 5

/**
 * The view's hit rect is offset before the test, so a caller can check a planned move. For
 * example, (0,0,100,100) moved by deltaX 150 becomes (150,0,250,100), which overlaps another view
 * at (120,0,200,100).
 */
fun View.isOverlap(
    other: View,
    deltaX: Int = 0,
    deltaY: Int = 0
): Boolean {
    val rectThis = Rect()
    getHitRect(rectThis)
    Log.d("rectThis before change", rectThis.toShortString())
    rectThis.offset(deltaX, deltaY)
    Log.d("rectThis after change", rectThis.toShortString())
    val rectOther = Rect()
    other.getHitRect(rectOther)
    Log.d("rectOther", rectOther.toShortString())
    // Returns true only when the rects share area; intersect also rewrites rectThis to that
    // overlap.
    return rectThis.intersect(rectOther)
}

/**
 * Divides by the system density, so with a density of 2.0, 100.dp gives 50; toInt drops any
 * fraction.
 */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

var CheckBox.checked: Boolean
    get() = isChecked
    set(value) {
        // Only a real change is applied; jumpDrawablesToCurrentState then snaps the box to its new
        // look instead of animating it.
        if (isChecked != value) {
            isChecked = value
            jumpDrawablesToCurrentState()
        }
    }

fun ProgressBar.setAnimateProgress(progress: Int, duration: Long = 100, isPrimary: Boolean = true, listener: Animator.AnimatorListener? = null) {
    // Each call animates from 0, not from the current value, on either the primary or the
    // secondary progress; any listener is attached before start.
    ObjectAnimator.ofInt(this, if (isPrimary) "progress" else "secondaryProgress", 0, progress)
            .setDuration(duration)
            .apply { listener?.let { addListener(it) } }
            .start()
}

fun TextView.setExpandableText(text: String) {
    // Posting waits until the view has been laid out, so lineCount and layout are valid inside
    // setCaption.
    post {
        setCaption(text, false)
    }
}

fun TextView.setCaption(caption: String, isExpanded: Boolean) {
    setText(getFullCaption(caption))
    // Shorter captions, and expanded ones, keep the full text set just above.
    if (lineCount > DEFAULT_LINES) {
        if (!isExpanded) {
            // Gives the end of the fifth line (index 4). For example, 200 with a 9-character
            // suffix keeps the first 190 characters of the caption.
            val lastCharShown: Int = layout.getLineVisibleEnd(DEFAULT_LINES - 1)
            maxLines = DEFAULT_LINES
            val moreButton = context.getString(R.string.posts_continue)
            val suffix = " $moreButton"
            // The cut leaves room for the suffix plus one character; short lines cut at the start.
            val ellipseText: SpannableStringBuilder = SpannableStringBuilder()
                .append(caption.substring(0, (lastCharShown - suffix.length - 1).coerceAtLeast(0)))
                .color(ContextCompat.getColor(context, R.color.yellow)) { append(suffix) }
            setText(ellipseText)
        }
    }
}

/**
 * Wraps the caption in a builder with no spans.
 */
private fun getFullCaption(caption: String): SpannableStringBuilder =
    SpannableStringBuilder()
        .append(caption)

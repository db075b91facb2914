/*
 * Callbacks through which a search reports its running size and current stage.
 */
package com.callanix.optimizer.screens.memory.scan

import com.callanix.optimizer.model.Progress

interface ProgressUpdateListener {

    fun onSizeChange(progress: Progress)

    fun onStageChange(progress: Progress)
}

package com.callanix.optimizer.model

/**
 * This object is empty; the status values are top-level constants in StatusKt.
 */
object Status

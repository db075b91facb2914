/*
 * Pairs a mutable count with a mutable size.
 */
package com.callanix.optimizer.model

class Progress(
    var number: Int,
    var size: Long
)

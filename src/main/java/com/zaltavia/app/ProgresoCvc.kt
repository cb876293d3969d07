/*
 * Records whether progress exists, plus position and duration in milliseconds, defaulting to none
 * and zero.
 */
package com.zaltavia.app

data class ProgresoCvc(
    val tieneProgreso: Boolean = false,
    val posicionMs: Long = 0L,
    val duracionMs: Long = 0L
)

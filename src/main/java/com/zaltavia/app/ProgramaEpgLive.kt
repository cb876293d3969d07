/*
 * Holds one programme's title, start and end timestamps, and progress value, defaulting to empty
 * or zero.
 */
package com.zaltavia.app

data class ProgramaEpgLive(
    val titulo: String = "",
    val inicioTimestamp: Long = 0L,
    val finTimestamp: Long = 0L,
    val progreso: Int = 0
)

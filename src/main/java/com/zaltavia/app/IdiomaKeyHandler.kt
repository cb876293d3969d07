/*
 * Moves focus one step up or down a vertical list of focus targets from position indice and
 * consumes those two keys.
 */
package com.zaltavia.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class IdiomaKeyHandler(
    private val focos: List<FocusRequester>,
    private val indice: Int,
    private val scope: ColumnScope
) : Function1<KeyEvent, Boolean> {
    override fun invoke(evento: KeyEvent): Boolean = invokeKey(evento)

    fun invokeKey(e: KeyEvent): Boolean {
        // Only KeyDown is handled. KeyUp events and other keys return false so they reach other
        // handlers.
        return if (e.type == KeyEventType.KeyDown) {
            when (e.key) {
                Key.DirectionUp -> {
                    // At the top (indice 0) the target clamps to 0, so focus stays where it is but
                    // the key is still consumed.
                    runCatching { focos.getOrNull((indice - 1).coerceAtLeast(0))?.requestFocus() }
                    true
                }
                Key.DirectionDown -> {
                    // With an empty focos, lastIndex is -1, so the target becomes -1. getOrNull
                    // then returns null and nothing is focused.
                    runCatching { focos.getOrNull((indice + 1).coerceAtMost(focos.lastIndex))?.requestFocus() }
                    true
                }
                else -> false
            }
        } else false
    }
}

/*
 * Handles D-pad presses on one row of a vertical channel list by moving focus to the requester at
 * the neighbouring index. The rows and the requester list must share one order, and indice must be
 * a valid position in that list.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CanalesKeyHandler(
    private val indice: Int,
    private val scope: LazyItemScope,
    private val focosCanalesSelector: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown) {
            return when (e.key) {
                Key.DirectionUp -> {
                    // At index 0 nothing moves, but Up is still consumed, so focus stays on the
                    // first row.
                    if (indice > 0) {
                        scope.apply {
                            // Any exception from requestFocus is caught and discarded.
                            runCatching { focosCanalesSelector[indice - 1].requestFocus() }
                        }
                    }
                    true
                }

                Key.DirectionDown -> {
                    // With 5 rows lastIndex is 4, so Down on row 4 is swallowed without moving.
                    if (indice < focosCanalesSelector.lastIndex) {
                        scope.apply {
                            runCatching { focosCanalesSelector[indice + 1].requestFocus() }
                        }
                    }
                    true
                }

                Key.DirectionLeft,
                Key.DirectionRight -> {
                    // Izquierda/derecha se consumen sin mover el foco.
                    true
                }

                else -> false
            }
        }
        // Key-up events are never consumed.
        return false
    }
}

/*
 * Moves focus up or down through an episode list on D-pad key-down, using the row's index into a
 * list of requesters in row order.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class EpisodiosKeyHandler(
    private val indice: Int,
    private val scope: LazyItemScope,
    private val focosEpisodiosSelector: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown) {
            when (e.key) {
                Key.DirectionUp -> {
                    // Up on the first row is consumed without moving, which keeps focus inside the
                    // list.
                    if (indice > 0) {
                        // This runCatching runs with the scope as receiver, and any exception from
                        // requestFocus is dropped.
                        scope.runCatching { focosEpisodiosSelector[indice - 1].requestFocus() }
                    }
                    return true
                }

                Key.DirectionDown -> {
                    // For an empty list lastIndex is -1, so Down never requests focus.
                    if (indice < focosEpisodiosSelector.lastIndex) {
                        scope.runCatching { focosEpisodiosSelector[indice + 1].requestFocus() }
                    }
                    return true
                }

                Key.DirectionLeft,
                Key.DirectionRight -> return true

                else -> return false
            }
        }
        // Only key-down is acted on, and key-up returns false.
        return false
    }
}

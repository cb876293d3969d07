/*
 * Moves focus between series rows on D-pad key-down, from the row's own index to the neighbouring
 * requester in focosSeriesSelector, whose order must match the rows.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SeriesKeyHandler(
    private val indice: Int,
    private val scope: LazyItemScope,
    private val focosSeriesSelector: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown) {
            when (e.key) {
                Key.DirectionUp -> {
                    // The edge checks keep the index in range, so Up at 0 and Down at lastIndex
                    // are consumed with no move.
                    if (indice > 0) {
                        // The scope serves only as the receiver of runCatching, and a requestFocus
                        // exception is swallowed.
                        scope.runCatching { focosSeriesSelector[indice - 1].requestFocus() }
                    }
                    return true
                }

                Key.DirectionDown -> {
                    if (indice < focosSeriesSelector.lastIndex) {
                        scope.runCatching { focosSeriesSelector[indice + 1].requestFocus() }
                    }
                    return true
                }

                // Horizontal keys are consumed, so they never move focus off the row.
                Key.DirectionLeft,
                Key.DirectionRight -> return true

                else -> return false
            }
        }
        // Key-up and other event types are left unhandled.
        return false
    }
}

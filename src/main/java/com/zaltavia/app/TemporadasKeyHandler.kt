/*
 * Steps focus through a season list with Up and Down, where indice is this row's position in
 * focosTemporadasSelector and neighbours are at indice - 1 and indice + 1.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TemporadasKeyHandler(
    private val indice: Int,
    private val scope: LazyItemScope,
    private val focosTemporadasSelector: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown) {
            when (e.key) {
                Key.DirectionUp -> {
                    // On the top row Up still returns true, so focus cannot escape the list
                    // upward.
                    if (indice > 0) {
                        scope.runCatching { focosTemporadasSelector[indice - 1].requestFocus() }
                    }
                    return true
                }

                Key.DirectionDown -> {
                    if (indice < focosTemporadasSelector.lastIndex) {
                        // Exceptions from requestFocus are caught by runCatching and dropped.
                        scope.runCatching { focosTemporadasSelector[indice + 1].requestFocus() }
                    }
                    return true
                }

                // Left and Right are consumed without any focus change.
                Key.DirectionLeft,
                Key.DirectionRight -> return true

                else -> return false
            }
        }
        // Anything other than key-down is returned as unhandled.
        return false
    }
}

/*
 * Vertical D-pad focus movement for one row of the movie category list. The row's index picks the
 * previous or next FocusRequester in focosPeliculasSelector, so that list must follow row order.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PeliculasKeyHandler(
    private val indice: Int,
    private val scope: LazyItemScope,
    private val focosPeliculasSelector: List<FocusRequester>
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        if (e.type == KeyEventType.KeyDown) {
            when (e.key) {
                Key.DirectionUp -> {
                    // Index 0 has no row above, and the press is consumed anyway.
                    if (indice > 0) {
                        scope.apply {
                            // A failing requestFocus call is caught here and ignored.
                            runCatching { focosPeliculasSelector[indice - 1].requestFocus() }
                        }
                    }
                    return true
                }

                Key.DirectionDown -> {
                    // In a 3-item list (lastIndex 2), Down from index 2 does nothing but still
                    // returns true.
                    if (indice < focosPeliculasSelector.lastIndex) {
                        scope.apply {
                            runCatching { focosPeliculasSelector[indice + 1].requestFocus() }
                        }
                    }
                    return true
                }

                // Consuming Left and Right keeps horizontal presses from moving focus out of the
                // row.
                Key.DirectionLeft,
                Key.DirectionRight -> {
                    // Izquierda/derecha se consumen sin mover el foco.
                    return true
                }

                else -> return false
            }
        }
        // Any event type other than key-down passes through.
        return false
    }
}

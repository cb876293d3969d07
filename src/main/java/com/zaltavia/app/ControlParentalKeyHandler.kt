/*
 * Moves focus with the arrow keys through twelve focus targets laid out as 3 columns by 4 rows,
 * acting for the cell at position indice. Each arrow press is consumed, even when focus cannot
 * move.
 */
package com.zaltavia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ControlParentalKeyHandler(
    private val indice: Int,
    private val scope: RowScope,
    private val focos: List<FocusRequester>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(evento: KeyEvent): Boolean = invokeKey(evento)

    fun invokeKey(e: KeyEvent): Boolean {
        if (e.type != KeyEventType.KeyDown) return false
        // Grid of 3 columns and 4 rows
        val fila = indice / 3
        val col = indice % 3
        // Each axis is clamped instead of wrapping. From indice 2, Right keeps col 2 and targets 2
        // again, so focus stays on the same cell.
        val destino = when (e.key) {
            Key.DirectionLeft -> fila * 3 + (col - 1).coerceAtLeast(0)
            Key.DirectionRight -> fila * 3 + (col + 1).coerceAtMost(2)
            Key.DirectionUp -> (fila - 1).coerceAtLeast(0) * 3 + col
            Key.DirectionDown -> (fila + 1).coerceAtMost(3) * 3 + col
            else -> indice
        }
        if (e.key == Key.DirectionLeft || e.key == Key.DirectionRight ||
            e.key == Key.DirectionUp || e.key == Key.DirectionDown) {
            // If focos has fewer than 12 entries or the request throws, runCatching swallows the
            // error and the key is still reported as handled.
            runCatching { focos[destino].requestFocus() }
            return true
        }
        return false
    }
}

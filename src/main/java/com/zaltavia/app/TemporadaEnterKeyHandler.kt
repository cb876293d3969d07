/*
 * Selects the season t by calling seleccionarTemporada when Enter or the D-pad center key is
 * released.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TemporadaEnterKeyHandler(
    private val t: TemporadaSerieReal,
    private val temporadaSeleccionada: MutableState<TemporadaSerieReal?>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(evento: KeyEvent): Boolean = invokeKey(evento)

    fun invokeKey(event: KeyEvent): Boolean {
        return when {
            // It acts on KeyUp, not KeyDown. The KeyDown of the same keys returns false and is
            // left to other handlers, and any other key or event type is also not consumed.
            event.type == KeyEventType.KeyUp &&
                (event.key == Key.Enter || event.key == Key.DirectionCenter) -> {
                seleccionarTemporada(temporadaSeleccionada, t)
                true
            }
            else -> false
        }
    }
}

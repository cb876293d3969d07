/*
 * Steps focus left and right across a row of focosTipo entries, with one handler per entry
 * identified by indice, and consumes the vertical arrows so they cause no movement.
 */
package com.zaltavia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TipoSelectorKeyHandler(
    private val indice: Int,
    private val rowScope: RowScope,
    private val focosTipo: List<FocusRequester>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        var handled = false
        if (it.type == KeyEventType.KeyDown) {
            when (it.key) {
                Key.DirectionLeft -> { if (indice > 0) runCatching { focosTipo[indice - 1].requestFocus() }; handled = true }
                // The right edge is the fixed index 2 rather than focosTipo.lastIndex, so index 2
                // is the highest ever requested. At either edge the key is still consumed and
                // focus stays put.
                Key.DirectionRight -> { if (indice < 2) runCatching { focosTipo[indice + 1].requestFocus() }; handled = true }
                Key.DirectionUp -> { handled = true }
                Key.DirectionDown -> { handled = true }
            }
        }
        return handled
    }
}

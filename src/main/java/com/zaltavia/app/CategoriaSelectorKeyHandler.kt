/*
 * Steps focus up and down a vertical list of focosCategoriasSelector entries, with one handler per
 * item that knows only its own indice, and consumes the horizontal arrows so they cause no
 * movement.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CategoriaSelectorKeyHandler(
    private val indice: Int,
    private val lazyItemScope: LazyItemScope,
    private val focosCategoriasSelector: List<FocusRequester>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        var handled = false
        if (it.type == KeyEventType.KeyDown) {
            when (it.key) {
                // At either end no request is made, but the key is still consumed, so focus stays
                // put. For example, with three requesters, indice 0 with Up or indice 2 with Down
                // does nothing.
                Key.DirectionUp -> { if (indice > 0) runCatching { focosCategoriasSelector[indice - 1].requestFocus() }; handled = true }
                Key.DirectionDown -> { if (indice < focosCategoriasSelector.lastIndex) runCatching { focosCategoriasSelector[indice + 1].requestFocus() }; handled = true }
                Key.DirectionLeft -> { handled = true }
                Key.DirectionRight -> { handled = true }
            }
        }
        return handled
    }
}

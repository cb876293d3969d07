/*
 * Moves focus to focoCantidad2 when the Left arrow is pressed, as a Compose key callback whose
 * result tells whether the event was consumed.
 */
package com.zaltavia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class CantidadTwoLeftKeyHandler(
    private val rowScope: RowScope,
    private val focoCantidad2: FocusRequester
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        var handled = false
        // Only KeyDown is matched, so the paired KeyUp passes on; a failed focus request is
        // swallowed by runCatching, yet the key still counts as handled.
        if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionLeft) { runCatching { focoCantidad2.requestFocus() }; handled = true }
        return handled
    }
}

/*
 * Sends focus to focoUsuario on Up and to focoEntrar on Down, whichever field holds it now. Any
 * other key, or a KeyUp, returns false and is left to default handling.
 */
package com.zaltavia.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LoginFocusKeyHandler(
    private val columnScope: ColumnScope,
    private val focoUsuario: FocusRequester,
    private val focoEntrar: FocusRequester
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        var handled = false
        // Each branch checks KeyDown, so the paired KeyUp is not consumed; focus failures inside
        // runCatching are ignored, but the key still counts as handled.
        if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionUp) { runCatching { focoUsuario.requestFocus() }; handled = true } else if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionDown) { runCatching { focoEntrar.requestFocus() }; handled = true }
        return handled
    }
}

package com.zaltavia.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class IdiomaKeyHandler(
    private val focos: List<FocusRequester>,
    private val indice: Int,
    private val scope: ColumnScope
) : Function1<KeyEvent, Boolean> {
    override fun invoke(evento: KeyEvent): Boolean = invokeKey(evento)

    fun invokeKey(e: KeyEvent): Boolean {
        // Only key-down is handled. Any other event type returns false.
        return if (e.type == KeyEventType.KeyDown) {
            when (e.key) {
                Key.DirectionUp -> {
                    val prev = indice - 1
                    // Up on the first item refocuses that same item and still consumes the key.
                    val prevIdx = prev.coerceAtLeast(0)
                    val prevFr = focos.getOrNull(prevIdx)
                    runCatching { prevFr?.requestFocus() }
                    true
                }
                Key.DirectionDown -> {
                    val sig = indice + 1
                    // Down on the last item refocuses it. With an empty list lastIndex is -1,
                    // getOrNull gives null and nothing is focused.
                    val sigIdx = sig.coerceAtMost(focos.lastIndex)
                    val sigFr = focos.getOrNull(sigIdx)
                    runCatching { sigFr?.requestFocus() }
                    true
                }
                else -> false
            }
        } else false
    }
}

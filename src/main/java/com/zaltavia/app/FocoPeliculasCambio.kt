/*
 * Focus callback that copies whether the element is focused into the shared boolean state.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class FocoPeliculasCambio(
    private val foco: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        foco.value = it.isFocused
    }
}

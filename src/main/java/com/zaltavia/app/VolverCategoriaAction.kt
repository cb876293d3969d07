/*
 * Wraps volverCategoriaActivaLive as a no-argument callback. It captures the scope, the selected
 * category, the category list and its scroll state, the category and search focus requesters and
 * the live-channel level flag, and forwards them in that order on each call.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class VolverCategoriaAction(
    val scopeNavegacionLive: CoroutineScope,
    val categoriaSeleccionada: MutableState<CategoriaTvReal?>,
    val categorias: MutableState<List<CategoriaTvReal>>,
    val listaCategoriasLiveState: LazyListState,
    val focosCategoriasLive: List<FocusRequester>,
    val focoBuscarCanales: FocusRequester,
    val nivelCanalesLiveActivo: MutableState<Boolean>
    ) : () -> Unit {
    override fun invoke() {
        volverCategoriaActivaLive(scopeNavegacionLive, categoriaSeleccionada, categorias, listaCategoriasLiveState, focosCategoriasLive, focoBuscarCanales, nivelCanalesLiveActivo)
    }
}

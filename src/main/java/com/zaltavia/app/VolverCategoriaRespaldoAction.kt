/*
 * Forwards the scope, selected category, category list, scroll state, category focus requesters,
 * search focus requester and live-level flag to volverCategoriaActivaLive on each call. Its body
 * matches VolverCategoriaAction exactly, and only the type name differs.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class VolverCategoriaRespaldoAction(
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

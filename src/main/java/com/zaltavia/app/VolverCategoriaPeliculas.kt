/*
 * No-argument callback that calls volverCategoriaActivaPeliculas with its captured scope, category
 * states, list state and focus requesters. This is the same call, with the same arguments in the
 * same order, that NavegacionTeclasPeliculas makes on Left from the first column. Here it is
 * available without a key event.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class VolverCategoriaPeliculas(
    private val scopeNavegacionPeliculas: CoroutineScope,
    private val categorias: MutableState<List<CategoriaTvReal>>,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
    private val listaCategoriasPeliculasState: LazyListState,
    private val focusCategoriasPeliculas: List<FocusRequester>,
    private val focoBuscarPeliculas: FocusRequester,
    private val nivelPeliculasActivo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        volverCategoriaActivaPeliculas(
            scopeNavegacionPeliculas,
            categorias,
            categoriaSeleccionada,
            listaCategoriasPeliculasState,
            focusCategoriasPeliculas,
            focoBuscarPeliculas,
            nivelPeliculasActivo,
        )
    }
}

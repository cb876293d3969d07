/*
 * When the search entry of the movie categories gains focus, makes it the selected category and
 * resets the movie list, loading flag and status message to their empty-search state.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class PeliculasBusquedaFocusHandler(
    private val categoria: CategoriaTvReal,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
    private val peliculas: MutableState<List<PeliculaVodReal>>,
    private val cargandoPeliculas: MutableState<Boolean>,
    private val mensajeEstado: MutableState<String>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // Losing focus changes nothing, so the state stays as set.
        if (state.isFocused) {
            categoriaSeleccionada.value = categoria
            peliculas.value = emptyList()
            cargandoPeliculas.value = false
            mensajeEstado.value = "ESCRIBE AL MENOS 2 LETRAS"
        }
    }
}

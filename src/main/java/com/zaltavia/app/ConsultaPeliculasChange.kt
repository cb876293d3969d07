/*
 * Callback for a text change that stores the new query text and marks its captured category as the
 * selected one.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

internal class ConsultaPeliculasChange(
    private val categoria: CategoriaTvReal,
    private val consultaPeliculas: MutableState<String>,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        consultaPeliculas.value = it
        // Both states are updated on each change.
        categoriaSeleccionada.value = categoria
    }
}

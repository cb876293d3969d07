/*
 * Handles arrow keys for one cell of a movie grid, identified by its index and the column count.
 * Left from the first column hands control to volverCategoriaActivaPeliculas along with the
 * category-side state. Other keys compute a target index. If that target is a real, different
 * cell, the handler scrolls it into view when needed and then requests its focus.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NavegacionTeclasPeliculas(
    private val indice: Int,
    private val columnasPeliculas: Int,
    private val scopePeliculas: CoroutineScope,
    private val scopeNavegacionPeliculas: CoroutineScope,
    private val categorias: MutableState<List<CategoriaTvReal>>,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
    private val listaCategoriasPeliculasState: LazyListState,
    private val focusCategoriasPeliculas: List<FocusRequester>,
    private val focoBuscarPeliculas: FocusRequester,
    private val nivelPeliculasActivo: MutableState<Boolean>,
    private val peliculas: MutableState<List<PeliculaVodReal>>,
    private val gridStatePeliculas: LazyGridState,
    private val focusPeliculas: List<FocusRequester>,
) : (Key) -> Boolean {
    override fun invoke(tecla: Key): Boolean {
        // Position within the row, for example index 7 with 3 columns is column 1.
        val columna = indice % columnasPeliculas
        return if (tecla == Key.DirectionLeft && columna == 0) {
            volverCategoriaActivaPeliculas(
                scopeNavegacionPeliculas,
                categorias,
                categoriaSeleccionada,
                listaCategoriasPeliculasState,
                focusCategoriasPeliculas,
                focoBuscarPeliculas,
                nivelPeliculasActivo,
            )
            true
        } else {
            val proximo =
                when (tecla) {
                    // Right is not limited by the row, so index 2 with 3 columns goes to 3, the
                    // first cell of the next row.
                    Key.DirectionRight -> indice + 1
                    Key.DirectionLeft -> if (columna > 0) indice - 1 else indice
                    Key.DirectionDown -> indice + columnasPeliculas
                    Key.DirectionUp -> indice - columnasPeliculas
                    else -> indice
                }
            // Targets outside the list, such as Up from the first row giving a negative index, and
            // unchanged indexes from other keys cause no movement.
            if (proximo in 0..<peliculas.value.size && proximo != indice) {
                scopePeliculas.launch {
                    val visible =
                        gridStatePeliculas.layoutInfo.visibleItemsInfo.any { it.index == proximo }
                    if (!visible) {
                        // Scrolling happens only for targets outside the visible items, so a
                        // visible target keeps the current scroll position.
                        gridStatePeliculas.scrollToItem(proximo)
                        // Espera un frame para que el elemento se componga antes de enfocarlo
                        withFrameNanos { }
                    }
                    // A missing requester for the index is skipped, and any exception from
                    // requestFocus is swallowed.
                    runCatching { focusPeliculas.getOrNull(proximo)?.requestFocus() }
                }
            }
            // Every key reaching this handler is reported as handled, including keys that caused
            // no movement.
            true
        }
    }
}

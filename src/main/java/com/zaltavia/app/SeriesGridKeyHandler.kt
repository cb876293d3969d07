/*
 * Moves focus within the series grid for the item at position indice, with columnasSeries items
 * per row. Left from the first column returns to the active category through
 * volverCategoriaActivaSeries. Other arrows compute a neighbouring index, scroll the grid on
 * scopeSeries if that item is off screen, then request its focus. Every key is reported as
 * consumed, including non-arrow keys and moves past the grid's edge.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeriesGridKeyHandler(
    private val indice: Int,
    private val columnasSeries: Int,
    private val scopeSeries: CoroutineScope,
    private val scopeNavegacionSeries: CoroutineScope,
    private val categorias: MutableState<List<CategoriaTvReal>>,
    private val categoria: MutableState<CategoriaTvReal?>,
    private val listaCategoriasSeriesState: LazyListState,
    private val focusCategoriasSeries: List<FocusRequester>,
    private val focoBuscarSeries: FocusRequester,
    private val nivelSeriesActivo: MutableState<Boolean>,
    private val series: MutableState<List<SerieReal>>,
    private val gridStateSeries: LazyGridState,
    private val focusSeries: List<FocusRequester>
) : (Key) -> Boolean {
    override fun invoke(tecla: Key): Boolean {
        // With 4 columns, index 9 is column 1, so Left moves to 8 instead of leaving the grid.
        // columnasSeries must be nonzero, because the remainder throws on zero.
        val columna = indice % columnasSeries
        if (tecla == Key.DirectionLeft && columna == 0) {
            volverCategoriaActivaSeries(
                scopeNavegacionSeries = scopeNavegacionSeries,
                categorias = categorias,
                categoria = categoria,
                listaCategoriasSeriesState = listaCategoriasSeriesState,
                focusCategoriasSeries = focusCategoriasSeries,
                focoBuscarSeries = focoBuscarSeries,
                nivelSeriesActivo = nivelSeriesActivo
            )
            return true
        }
        val destino = when (tecla) {
            Key.DirectionRight -> indice + 1
            Key.DirectionLeft -> indice - 1
            // Up and Down jump a whole row: with 4 columns, index 9 goes to 13 or 5. Right from
            // the last column moves to the next row's first item, since it is only indice + 1.
            Key.DirectionDown -> indice + columnasSeries
            Key.DirectionUp -> indice - columnasSeries
            else -> indice
        }
        // Out-of-range targets do nothing but are still consumed. Examples are Up from the first
        // row, which gives a negative index, and Down past the last item. Keys that leave the
        // index unchanged are handled the same way.
        if (destino in series.value.indices && destino != indice) {
            // Desplazar la cuadrícula solo si el destino no está visible
            // y después mover el foco a ese elemento.
            scopeSeries.launch {
                val visible = gridStateSeries.layoutInfo.visibleItemsInfo
                    .any { item -> item.index == destino }

                if (!visible) {
                    gridStateSeries.scrollToItem(destino)
                    // Waits one frame after scrolling so the scrolled-to item is laid out before
                    // focus is requested.
                    withFrameNanos { }
                }

                // getOrNull skips a missing requester. runCatching swallows any exception from
                // requestFocus, so a failed move leaves focus where it was.
                focusSeries.getOrNull(destino)?.let { req ->
                    runCatching { req.requestFocus() }
                }
            }
        }
        return true
    }
}

/*
 * Turns remote-control key events on one category row of the series screen into navigation. Up and
 * Down launch scrollCategoriaUp or scrollCategoriaDown on scopeNavegacionSeries. Right hands focus
 * to the series grid through entrarSeries. Releasing Enter or center loads this row's category
 * through cargarSeries. Each instance is bound to one row by indiceCategoria and cat. Returning
 * true consumes the event; every other event returns false and stays unconsumed.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeriesCategoryKeyHandler(
    private val indiceCategoria: Int,
    private val scopeNavegacionSeries: CoroutineScope,
    private val focusSeries: List<FocusRequester>,
    private val cat: CategoriaTvReal,
    private val listaCategoriasSeriesState: LazyListState,
    private val focusCategoriasSeries: List<FocusRequester>,
    private val categorias: MutableState<List<CategoriaTvReal>>,
    private val focoBuscarSeries: FocusRequester,
    private val series: MutableState<List<SerieReal>>,
    private val serieRetornoId: MutableState<String>,
    private val nivelSeriesActivo: MutableState<Boolean>,
    private val gridStateSeries: LazyGridState,
    private val mac: String,
    private val key: String,
    private val listaId: MutableState<Int>,
    private val cargandoSeries: MutableState<Boolean>,
    private val adultosDesbloqueadosSesion: MutableState<Boolean>,
    private val categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    private val categoria: MutableState<CategoriaTvReal?>,
    private val consultaSeries: MutableState<String>,
    private val mensaje: MutableState<String>,
    private val continuarSeries: MutableState<List<ItemContinuarCvc>>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            // Clamps at the first row: row 3 targets 2, while row 0 stays at 0 rather than -1. The
            // upward scroll also receives the categories state and focoBuscarSeries, which the
            // downward scroll does not.
            val destino = (indiceCategoria - 1).coerceAtLeast(0)
            scopeNavegacionSeries.launch { scrollCategoriaUp(listaCategoriasSeriesState, destino, focusCategoriasSeries, categorias, focoBuscarSeries) }
            true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
            // Clamps at lastIndex, read at press time. With 5 categories, row 4 targets 4. With an
            // empty list lastIndex is -1, so coerceAtMost turns any target into -1.
            val destino = (indiceCategoria + 1).coerceAtMost(categorias.value.lastIndex)
            scopeNavegacionSeries.launch { scrollCategoriaDown(listaCategoriasSeriesState, destino, focusCategoriasSeries) }
            true
        } else if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight && focusSeries.isNotEmpty()) {
            entrarSeries(
                scopeNavegacionSeries = scopeNavegacionSeries,
                series = series,
                serieRetornoId = serieRetornoId,
                nivelSeriesActivo = nivelSeriesActivo,
                gridStateSeries = gridStateSeries,
                focusSeries = focusSeries
            )
            true
        } else if (event.type == KeyEventType.KeyUp && (event.key == Key.Enter || event.key == Key.DirectionCenter)) {
            cargarSeries(
                mac = mac,
                key = key,
                listaId = listaId,
                cargandoSeries = cargandoSeries,
                adultosDesbloqueadosSesion = adultosDesbloqueadosSesion,
                categoriaParentalPendiente = categoriaParentalPendiente,
                categoria = categoria,
                series = series,
                consultaSeries = consultaSeries,
                mensaje = mensaje,
                continuarSeries = continuarSeries,
                cat = cat
            )
            true
        } else false
    }
}

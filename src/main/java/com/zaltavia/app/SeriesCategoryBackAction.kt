/*
 * Wraps seven pieces of series-navigation state in a no-argument function object whose invoke
 * forwards them unchanged to volverCategoriaActivaSeries, so that step can be passed wherever a ()
 * -> Unit is expected.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class SeriesCategoryBackAction(
    private val scopeNavegacionSeries: CoroutineScope,
    private val categorias: MutableState<List<CategoriaTvReal>>,
    private val categoria: MutableState<CategoriaTvReal?>,
    private val listaCategoriasSeriesState: LazyListState,
    private val focusCategoriasSeries: List<FocusRequester>,
    private val focoBuscarSeries: FocusRequester,
    private val nivelSeriesActivo: MutableState<Boolean>
) : () -> Unit {
    /**
     * The MutableState holders are shared with the caller, not copied, so each call passes their
     * current values rather than those from construction.
     */
    override fun invoke() {
        volverCategoriaActivaSeries(
            scopeNavegacionSeries = scopeNavegacionSeries,
            categorias = categorias,
            categoria = categoria,
            listaCategoriasSeriesState = listaCategoriasSeriesState,
            focusCategoriasSeries = focusCategoriasSeries,
            focoBuscarSeries = focoBuscarSeries,
            nivelSeriesActivo = nivelSeriesActivo
        )
    }
}

/*
 * Packages one category's load as a no-argument action: invoke passes cat, mac, key and the shared
 * state holders to cargarSeries. This is the same call SeriesCategoryKeyHandler makes when Enter
 * is released, so that load can run from any () -> Unit slot.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

internal class SeriesReloadAction(
    private val cat: CategoriaTvReal,
    private val mac: String,
    private val key: String,
    private val listaId: MutableState<Int>,
    private val cargandoSeries: MutableState<Boolean>,
    private val adultosDesbloqueadosSesion: MutableState<Boolean>,
    private val categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    private val categoria: MutableState<CategoriaTvReal?>,
    private val series: MutableState<List<SerieReal>>,
    private val consultaSeries: MutableState<String>,
    private val mensaje: MutableState<String>,
    private val continuarSeries: MutableState<List<ItemContinuarCvc>>
) : () -> Unit {
    override fun invoke() {
        // cat is fixed at construction. The state holders are shared with the caller rather than
        // snapshotted, so each call works on their current values.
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
    }
}

/*
 * Handles a click on a series. It marks the series level active and records the series id as the
 * return target, then branches on the current category id. In the continue-watching category it
 * rebuilds a pending episode and its saved progress from a stored entry, so playback can resume.
 * In any other category it opens the series detail through abrirDetalle. In the top-10 category it
 * first strips the ranking prefix from the name.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

class SeriesClickAction(
    private val ser: SerieReal,
    private val indice: Int,
    private val nivelSeriesActivo: MutableState<Boolean>,
    private val serieRetornoId: MutableState<String>,
    private val categoria: MutableState<CategoriaTvReal?>,
    private val continuarSeries: MutableState<List<ItemContinuarCvc>>,
    private val serieDetalle: MutableState<SerieReal?>,
    private val seriePendiente: MutableState<SerieReal?>,
    private val episodioPendiente: MutableState<EpisodioSerieReal?>,
    private val progresoPendienteSerie: MutableState<ProgresoCvc?>,
    private val mac: String,
    private val key: String,
    private val cargandoDetalle: MutableState<Boolean>,
    private val temporadas: MutableState<List<TemporadaSerieReal>>,
    private val progresoEpisodiosSerie: MutableState<Map<String, Int>>,
    private val mensaje: MutableState<String>,
    private val listaId: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        nivelSeriesActivo.value = true
        serieRetornoId.value = ser.id
        if (categoria.value?.id == "__cvc_continuar__") {
            // Prefer the entry at the clicked index, otherwise look it up by series id
            var item = continuarSeries.value.getOrNull(indice)
            // A null entry, or one for a different series, triggers the search by id. If no entry
            // matches, nothing further is set.
            if (item == null || item.contenidoId != ser.id) {
                item = continuarSeries.value.firstOrNull { it.contenidoId == ser.id }
            }
            if (item != null) {
                // An entry with a blank episode id sets no pending state, so the click only
                // changes the level and the return id.
                if (item.episodioId.isNotBlank()) {
                    val episodio = EpisodioSerieReal(
                        item.episodioId,
                        "",
                        if (item.episodioTitulo.isNotBlank()) item.episodioTitulo else "EPISODIO",
                        item.extension,
                        item.portada,
                        "",
                        "",
                        ""
                    )
                    serieDetalle.value = ser
                    seriePendiente.value = ser
                    episodioPendiente.value = episodio
                    // The pending progress carries the saved position and duration, for example
                    // 120000 of 2400000 ms.
                    progresoPendienteSerie.value = ProgresoCvc(
                        true,
                        item.posicionMs,
                        item.duracionMs
                    )
                }
            }
        } else {
            var serie: SerieReal = ser
            if (categoria.value?.id == "__cvc_top10__") {
                // Strip the leading ranking number, e.g. "1. "
                val regex = "^\\d+\\.\\s*".toRegex()
                // For example, "3. Lost" becomes "Lost". A name without the prefix is left
                // unchanged.
                serie = serie.copy(nombre = regex.replace(ser.nombre, ""))
            }
            abrirDetalle(mac, key, cargandoDetalle, serieDetalle, temporadas, progresoEpisodiosSerie, mensaje, listaId, serie)
        }
    }
}

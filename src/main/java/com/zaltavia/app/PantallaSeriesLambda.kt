/*
 * Turns a saved ProgresoCvc into a call to alVolverProgresoEpisodio, with a series, an episode,
 * the mac and key strings, a list id and nine state holders fixed when the object is built.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

/**
 * All thirteen fields are captured once, so a new instance is needed whenever the series, episode
 * or credentials change.
 */
class PantallaSeriesLambda(
    private val serie: SerieReal,
    private val episodio: EpisodioSerieReal,
    private val mac: String,
    private val key: String,
    private val listaId: MutableState<Int>,
    private val autorizando: MutableState<Boolean>,
    private val seriePendiente: MutableState<SerieReal?>,
    private val episodioPendiente: MutableState<EpisodioSerieReal?>,
    private val progresoPendienteSerie: MutableState<ProgresoCvc?>,
    private val episodioReproduciendo: MutableState<EpisodioSerieReal?>,
    private val urlReproduccion: MutableState<String?>,
    private val progresoInicioMs: MutableState<Long>,
    private val mensaje: MutableState<String>
) : Function1<ProgresoCvc, Unit> {
    /**
     * The MutableState objects go through as holders, so the target reads and writes their values
     * at call time rather than values taken at construction.
     */
    override fun invoke(progreso: ProgresoCvc) {
        // Argument order must match the target's parameters.
        alVolverProgresoEpisodio(
            serie,
            episodio,
            mac,
            key,
            listaId,
            autorizando,
            seriePendiente,
            episodioPendiente,
            progresoPendienteSerie,
            episodioReproduciendo,
            urlReproduccion,
            progresoInicioMs,
            mensaje,
            progreso
        )
    }
}

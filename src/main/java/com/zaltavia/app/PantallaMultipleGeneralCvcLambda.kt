/*
 * Forwards a playback result to alAutorizarEpisodioMultiple together with a fixed series, a fixed
 * episode and the multi-screen state holders, so a single captured object can serve as the
 * callback.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

/**
 * Playback-result callback. The seven states keep the order of the target's parameters.
 */
class PantallaMultipleGeneralCvcLambda(
    private val serie: SerieReal,
    private val episodio: EpisodioSerieReal,
    private val contenidos: MutableState<List<ContenidoMultipleCvc?>>,
    private val slotDestino: MutableState<Int>,
    private val selectorAbierto: MutableState<Boolean>,
    private val pasoSelector: MutableState<String>,
    private val error: MutableState<String?>,
    private val foco: MutableState<Int>,
    private val autorizando: MutableState<Boolean>
) : Function1<ResultadoReproduccion, Unit> {
    override fun invoke(resultado: ResultadoReproduccion) {
        // The states are passed as holder objects, not their current values. The result goes last,
        // after serie, episodio and the seven states.
        alAutorizarEpisodioMultiple(serie, episodio, contenidos, slotDestino, selectorAbierto, pasoSelector, error, foco, autorizando, resultado)
    }
}

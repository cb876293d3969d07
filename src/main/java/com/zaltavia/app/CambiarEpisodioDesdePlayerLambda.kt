package com.zaltavia.app

import androidx.compose.runtime.MutableState

/**
 * Adapts a one-argument player callback so the call also receives the captured episode and four
 * states.
 */
class CambiarEpisodioDesdePlayerLambda(
    private val episodio: EpisodioSerieReal,
    private val estado1: MutableState<EpisodioSerieReal?>,
    private val estado2: MutableState<String?>,
    private val estado3: MutableState<Long>,
    private val estado4: MutableState<String>
) : Function1<ResultadoReproduccion, Unit> {
    override fun invoke(p1: ResultadoReproduccion) {
        `PantallaSeries$cambiarEpisodioDesdePlayer$lambda$1136`(episodio, estado1, estado2, estado3, estado4, p1)
    }
}

package com.zaltavia.app

import androidx.compose.runtime.MutableState

/**
 * Playback-result callback. The seven states keep the order of the target's parameters.
 */
class PantallaMultipleGeneralCvcLambda(
    private val serie: SerieReal,
    private val episodio: EpisodioSerieReal,
    private val estado1: MutableState<List<ContenidoMultipleCvc?>>,
    private val estado2: MutableState<Int>,
    private val estado3: MutableState<Boolean>,
    private val estado4: MutableState<String>,
    private val estado5: MutableState<String?>,
    private val estado6: MutableState<Int>,
    private val estado7: MutableState<Boolean>
) : Function1<ResultadoReproduccion, Unit> {
    override fun invoke(p1: ResultadoReproduccion) {
        `PantallaMultipleGeneralCvc$lambda$1576$lambda$1575$lambda$1574$lambda$1573$lambda$1572$lambda$1571$lambda$1566$lambda$1565$lambda$1564`(serie, episodio, estado1, estado2, estado3, estado4, estado5, estado6, estado7, p1)
    }
}

package com.zaltavia.app

import androidx.compose.runtime.MutableState

/**
 * Playback-result callback. The seven states are all MutableState<Any?>, so reordering them still
 * compiles but wires the wrong state.
 */
class PantallaMultipleGeneralCvcLambda(
    private val serie: SerieReal,
    private val episodio: EpisodioSerieReal,
    private val estado1: MutableState<Any?>,
    private val estado2: MutableState<Any?>,
    private val estado3: MutableState<Any?>,
    private val estado4: MutableState<Any?>,
    private val estado5: MutableState<Any?>,
    private val estado6: MutableState<Any?>,
    private val estado7: MutableState<Any?>
) : Function1<ResultadoReproduccion, Unit> {
    override fun invoke(p1: ResultadoReproduccion) {
        `PantallaMultipleGeneralCvc$lambda$1576$lambda$1575$lambda$1574$lambda$1573$lambda$1572$lambda$1571$lambda$1566$lambda$1565$lambda$1564`(serie, episodio, estado1, estado2, estado3, estado4, estado5, estado6, estado7, p1)
    }
}

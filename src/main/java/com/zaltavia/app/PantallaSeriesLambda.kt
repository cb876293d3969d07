package com.zaltavia.app

import androidx.compose.runtime.MutableState

/**
 * Progress callback that forwards the captured series, episode, two strings and nine states, in
 * this fixed order, ahead of the ProgresoCvc value.
 */
class PantallaSeriesLambda(
    private val serie: SerieReal,
    private val episodio: EpisodioSerieReal,
    private val texto: String,
    private val texto2: String,
    private val estado1: MutableState<Any?>,
    private val estado2: MutableState<Any?>,
    private val estado3: MutableState<Any?>,
    private val estado4: MutableState<Any?>,
    private val estado5: MutableState<Any?>,
    private val estado6: MutableState<Any?>,
    private val estado7: MutableState<Any?>,
    private val estado8: MutableState<Any?>,
    private val estado9: MutableState<Any?>
) : Function1<ProgresoCvc, Unit> {
    override fun invoke(p1: ProgresoCvc) {
        // Argument order must match the target's parameters. All nine states share one type, so a
        // swapped pair still compiles but passes the wrong state.
        `PantallaSeries$lambda$1148$lambda$1147$lambda$1146`(
            serie,
            episodio,
            texto,
            texto2,
            estado1,
            estado2,
            estado3,
            estado4,
            estado5,
            estado6,
            estado7,
            estado8,
            estado9,
            p1
        )
    }
}

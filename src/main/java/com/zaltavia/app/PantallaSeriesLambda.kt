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
    private val estado1: MutableState<Int>,
    private val estado2: MutableState<Boolean>,
    private val estado3: MutableState<SerieReal?>,
    private val estado4: MutableState<EpisodioSerieReal?>,
    private val estado5: MutableState<ProgresoCvc?>,
    private val estado6: MutableState<EpisodioSerieReal?>,
    private val estado7: MutableState<String?>,
    private val estado8: MutableState<Long>,
    private val estado9: MutableState<String>
) : Function1<ProgresoCvc, Unit> {
    override fun invoke(p1: ProgresoCvc) {
        // Argument order must match the target's parameters.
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

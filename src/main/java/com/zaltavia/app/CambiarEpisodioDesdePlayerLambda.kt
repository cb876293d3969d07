/*
 * Wraps one episode and four Compose state holders into a one-argument function, so a playback
 * result can later be handed to alAutorizarEpisodio along with them.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

class CambiarEpisodioDesdePlayerLambda(
    private val episodio: EpisodioSerieReal,
    private val episodioReproduciendo: MutableState<EpisodioSerieReal?>,
    private val urlReproduccion: MutableState<String?>,
    private val progresoInicioMs: MutableState<Long>,
    private val mensaje: MutableState<String>
) : Function1<ResultadoReproduccion, Unit> {
    override fun invoke(resultado: ResultadoReproduccion) {
        alAutorizarEpisodio(episodio, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje, resultado)
    }
}

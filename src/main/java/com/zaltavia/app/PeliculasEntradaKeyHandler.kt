/*
 * Passes a key listener's Right press to entrarPeliculas, along with the coroutine scope, movie
 * list, return id, active-level flag, grid state and focus requesters it was built with.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

/**
 * On key-down of Right, enters the movie grid through entrarPeliculas.
 */
internal class PeliculasEntradaKeyHandler(
    private val focusPeliculas: List<FocusRequester>,
    private val scopeNavegacionPeliculas: CoroutineScope,
    private val peliculas: MutableState<List<PeliculaVodReal>>,
    private val peliculaRetornoId: MutableState<String>,
    private val nivelPeliculasActivo: MutableState<Boolean>,
    private val gridStatePeliculas: LazyGridState
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // If focusPeliculas is empty, the Right press is not consumed and goes on to other
        // handlers, so entrarPeliculas never runs without targets.
        return if (event.type == KeyEventType.KeyDown &&
            event.key == Key.DirectionRight &&
            focusPeliculas.isNotEmpty()
        ) {
            entrarPeliculas(
                scopeNavegacionPeliculas,
                peliculas,
                peliculaRetornoId,
                nivelPeliculasActivo,
                gridStatePeliculas,
                focusPeliculas
            )
            // Returning true marks the event as handled.
            true
        } else {
            // Key-up events, other keys and Right with no requesters all return false.
            false
        }
    }
}

/*
 * Key handler for one category entry on the movie screen. Right arrow on key down moves into the
 * movie grid through entrarPeliculas. Enter or the center button on key up calls cargarPeliculas
 * for the captured category. Only those two cases return true, and every other event returns false
 * so it can be handled elsewhere.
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

internal class TeclaCargarPeliculas(
    private val focusPeliculas: List<FocusRequester>,
    private val categoria: CategoriaTvReal,
    private val scopeNavegacionPeliculas: CoroutineScope,
    private val peliculas: MutableState<List<PeliculaVodReal>>,
    private val peliculaRetornoId: MutableState<String>,
    private val nivelPeliculasActivo: MutableState<Boolean>,
    private val gridStatePeliculas: LazyGridState,
    private val macDispositivo: String,
    private val deviceKey: String,
    private val listaId: MutableState<Int>,
    private val cargandoPeliculas: MutableState<Boolean>,
    private val adultosDesbloqueadosSesion: MutableState<Boolean>,
    private val categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
    private val consultaPeliculas: MutableState<String>,
    private val mensajeEstado: MutableState<String>,
    private val continuarPeliculas: MutableState<List<ItemContinuarCvc>>,
) : (KeyEvent) -> Boolean {
    /**
     * The branches are tested in order, and the first match wins.
     */
    override fun invoke(it: KeyEvent): Boolean =
        when {
            // Needs a non-empty focusPeliculas, so when the grid has no focus requesters, Right
            // falls through to the false branch and is not consumed.
            it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight && focusPeliculas.isNotEmpty() -> {
                entrarPeliculas(scopeNavegacionPeliculas, peliculas, peliculaRetornoId, nivelPeliculasActivo, gridStatePeliculas, focusPeliculas)
                true
            }

            // Loading fires on key up, not key down, so the key down of Enter or center falls to
            // the false branch and is not consumed here.
            it.type == KeyEventType.KeyUp && (it.key == Key.Enter || it.key == Key.DirectionCenter) -> {
                cargarPeliculas(
                    macDispositivo,
                    deviceKey,
                    listaId,
                    cargandoPeliculas,
                    adultosDesbloqueadosSesion,
                    categoriaParentalPendiente,
                    categoriaSeleccionada,
                    peliculas,
                    consultaPeliculas,
                    mensajeEstado,
                    continuarPeliculas,
                    categoria,
                )
                true
            }

            else -> false
        }
}

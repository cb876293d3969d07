/*
 * Handles keys for one cell of a two-column grid of slots. Slot idx pairs sideways through idx % 2
 * and vertically through steps of two, and cantidad.value gives how many slots exist. Enter or the
 * centre key passes all the shared selector state to abrirSelector with this slot as destino.
 * Arrow keys move focus to a neighbour through focosSlots. An arrow that would leave the grid
 * returns false, so the event is not consumed and can reach other handlers.
 */
package com.zaltavia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * The MutableState fields are passed to abrirSelector as they are, so any changes it makes land in
 * state shared with whoever built this handler; focosSlots is indexed from 0 up to cantidad.value
 * - 1.
 */
internal class SlotGridKeyHandler(
    private val idx: Int,
    private val rowScope: RowScope,
    private val foco: MutableState<Int>,
    private val slotDestino: MutableState<Int>,
    private val selectorAbierto: MutableState<Boolean>,
    private val pasoSelector: MutableState<String>,
    private val tipoSelector: MutableState<String>,
    private val categorias: MutableState<List<CategoriaTvReal>>,
    private val canales: MutableState<List<CanalTvReal>>,
    private val peliculas: MutableState<List<PeliculaVodReal>>,
    private val series: MutableState<List<SerieReal>>,
    private val temporadas: MutableState<List<TemporadaSerieReal>>,
    private val serieElegida: MutableState<SerieReal?>,
    private val temporadaElegida: MutableState<TemporadaSerieReal?>,
    private val focoTipoIndice: MutableState<Int>,
    private val focoCategoriaIndice: MutableState<Int>,
    private val focoCanalIndice: MutableState<Int>,
    private val focoPeliculaIndice: MutableState<Int>,
    private val focoSerieIndice: MutableState<Int>,
    private val focoTemporadaIndice: MutableState<Int>,
    private val focoEpisodioIndice: MutableState<Int>,
    private val error: MutableState<String?>,
    private val focosSlots: List<FocusRequester>,
    private val cantidad: MutableState<Int>
) : Function1<KeyEvent, Boolean> {
    override fun invoke(it: KeyEvent): Boolean {
        var handled = false
        if (it.type == KeyEventType.KeyDown) {
            when (it.key) {
                // Enter or the D-pad centre always opens the selector for this slot (destino =
                // idx) and consumes the key.
                Key.Enter, Key.DirectionCenter -> { abrirSelector(foco = foco, slotDestino = slotDestino, selectorAbierto = selectorAbierto, pasoSelector = pasoSelector, tipoSelector = tipoSelector, categorias = categorias, canales = canales, peliculas = peliculas, series = series, temporadas = temporadas, serieElegida = serieElegida, temporadaElegida = temporadaElegida, focoTipoIndice = focoTipoIndice, focoCategoriaIndice = focoCategoriaIndice, focoCanalIndice = focoCanalIndice, focoPeliculaIndice = focoPeliculaIndice, focoSerieIndice = focoSerieIndice, focoTemporadaIndice = focoTemporadaIndice, focoEpisodioIndice = focoEpisodioIndice, error = error, destino = idx); handled = true }
                // Only odd slots have a left neighbour: slot 3 moves to 2, while slot 2 maps to
                // itself and the key is not consumed.
                Key.DirectionLeft -> { val destino = when (idx % 2) { 1 -> idx - 1; else -> idx }; if (destino != idx) runCatching { focosSlots[destino].requestFocus() }; if (destino != idx) handled = true }
                // An even slot moves right only if the next slot exists: with cantidad 5, slot 2
                // goes to 3, but slot 4 stays because 5 is not below 5.
                Key.DirectionRight -> { val destino = when { idx % 2 == 0 && idx + 1 < cantidad.value -> idx + 1; else -> idx }; if (destino != idx) runCatching { focosSlots[destino].requestFocus() }; if (destino != idx) handled = true }
                // Up steps back one row of two: slot 3 goes to 1, while slot 1 gives -1, so
                // nothing happens and the key passes on.
                Key.DirectionUp -> { val destino = idx - 2; if (destino >= 0) runCatching { focosSlots[destino].requestFocus() }; if (destino >= 0) handled = true }
                // Down steps forward one row: with cantidad 5, slot 2 goes to 4, but slot 3 would
                // reach 5 and is left unhandled.
                Key.DirectionDown -> { val destino = idx + 2; if (destino < cantidad.value) runCatching { focosSlots[destino].requestFocus() }; if (destino < cantidad.value) handled = true }
            }
        }
        return handled
    }
}

/*
 * Turns remote-control key presses on the live player into changes to screen state held in
 * MutableState objects that the caller owns and that this handler reads and writes on each press.
 * Only key-down events are handled, and the first matching branch wins, giving this priority:
 * channel list panel open, then focus on the back control, then the action bar, then plain
 * playback. Branches that match return true to consume the key, and only keys that no branch
 * handles return false. Many branches increment generacionOverlay as a counter after changing
 * state.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handler de teclado para la navegación del reproductor Live.
 */
internal class PantallaReproductorLiveKeyHandler(
    private val categorias: List<CategoriaTvReal>,
    private val volver: () -> Unit,
    private val mac: String,
    private val deviceKey: String,
    private val listaId: Int,
    private val canal: CanalTvReal,
    private val mostrarListaCanales: MutableState<Boolean>,
    private val nivelListaLive: MutableState<String>,
    private val indiceCategoriaLista: MutableState<Int>,
    private val canalesListaLive: MutableState<List<CanalTvReal>>,
    private val indiceListaCanales: MutableState<Int>,
    private val categoriaActual: CategoriaTvReal?,
    private val canales: List<CanalTvReal>,
    private val cacheCanalesListaLive: SnapshotStateMap<String, List<CanalTvReal>>,
    private val cambiarCategoriaLista: (CategoriaTvReal, (List<CanalTvReal>) -> Unit) -> Unit,
    private val categoriaListaLive: MutableState<CategoriaTvReal?>,
    private val cargandoListaLive: MutableState<Boolean>,
    private val generacionOverlay: MutableState<Int>,
    private val cambiandoCanal: MutableState<Boolean>,
    private val mostrarEpg: MutableState<Boolean>,
    private val cambiarCanal: (CanalTvReal, String) -> Unit,
    private val focoVolverLive: MutableState<Boolean>,
    private val barraAccionesActiva: MutableState<Boolean>,
    private val indiceAccionLive: MutableState<Int>,
    private val modoImagen: MutableState<ModoImagenCvc>,
    private val cambiandoFavorito: MutableState<Boolean>,
    private val esFavorito: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    // Branch order is the contract: the panel and focus checks must stay above the generic Left,
    // Right, Down and Enter branches, or those keys would change channel or reopen the bar while
    // another area has focus.
    override fun invoke(evento: KeyEvent): Boolean {
        // Key-up and other event types return false, so each physical press acts once.
        if (evento.type != KeyEventType.KeyDown) return false
        return when {
            mostrarListaCanales.value && evento.key == Key.DirectionUp -> {
                if (nivelListaLive.value == "categorias") {
                    // Adding the size before the modulo keeps the index non-negative, because
                    // Kotlin's % keeps the sign of the dividend; with 5 categories, index 0
                    // becomes (0 - 1 + 5) % 5 = 4.
                    if (categorias.isNotEmpty()) indiceCategoriaLista.value = (indiceCategoriaLista.value - 1 + categorias.size) % categorias.size
                } else if (canalesListaLive.value.isNotEmpty()) {
                    indiceListaCanales.value = (indiceListaCanales.value - 1 + canalesListaLive.value.size) % canalesListaLive.value.size
                }
                true
            }
            mostrarListaCanales.value && evento.key == Key.DirectionDown -> {
                if (nivelListaLive.value == "categorias") {
                    // Wraps forward; with 5 categories, index 4 becomes (4 + 1) % 5 = 0.
                    if (categorias.isNotEmpty()) indiceCategoriaLista.value = (indiceCategoriaLista.value + 1) % categorias.size
                } else if (canalesListaLive.value.isNotEmpty()) {
                    indiceListaCanales.value = (indiceListaCanales.value + 1) % canalesListaLive.value.size
                }
                true
            }
            mostrarListaCanales.value && (evento.key == Key.Enter || evento.key == Key.DirectionCenter) -> {
                if (nivelListaLive.value == "categorias") {
                    // getOrNull turns an out-of-range index into a no-op while the key is still
                    // consumed.
                    categorias.getOrNull(indiceCategoriaLista.value)?.let { categoria ->
                        abrirCategoriaListaLive(categoriaActual, canales, cacheCanalesListaLive, cambiarCategoriaLista, categoriaListaLive, canalesListaLive, canal, indiceListaCanales, nivelListaLive, cargandoListaLive, generacionOverlay, categoria)
                    }
                } else {
                    // At channel level, the highlighted entry of the loaded list is passed to
                    // seleccionarCanalLista along with the playback state it needs.
                    canalesListaLive.value.getOrNull(indiceListaCanales.value)?.let { c ->
                        seleccionarCanalLista(canal, mac, deviceKey, listaId, cambiandoCanal, mostrarListaCanales, generacionOverlay, mostrarEpg, cambiarCanal, c)
                    }
                }
                true
            }
            // Without this branch, Left and Right would fall through to the channel-change
            // branches below while the panel is open.
            mostrarListaCanales.value && (evento.key == Key.DirectionLeft || evento.key == Key.DirectionRight) -> {
                // Las flechas laterales se consumen sin efecto dentro del panel lateral.
                true
            }
            // The focus flag is cleared before volver() runs, so it is not left set when the
            // caller navigates away.
            focoVolverLive.value && (evento.key == Key.Enter || evento.key == Key.DirectionCenter) -> {
                focoVolverLive.value = false
                volver()
                true
            }
            // Moving down from the back control lands on the first action of the bar.
            focoVolverLive.value && evento.key == Key.DirectionDown -> {
                focoVolverLive.value = false
                barraAccionesActiva.value = true
                indiceAccionLive.value = 0
                generacionOverlay.value = generacionOverlay.value + 1
                true
            }
            // Swallowing these keys keeps focus on the back control instead of falling into the
            // playback branches.
            focoVolverLive.value && (evento.key == Key.DirectionUp || evento.key == Key.DirectionLeft || evento.key == Key.DirectionRight) -> {
                true
            }
            barraAccionesActiva.value && evento.key == Key.DirectionLeft -> {
                // The bar has action indices 0 to 2, and movement clamps at both ends instead of
                // wrapping.
                indiceAccionLive.value = (indiceAccionLive.value - 1).coerceAtLeast(0); true
            }
            barraAccionesActiva.value && evento.key == Key.DirectionRight -> {
                indiceAccionLive.value = (indiceAccionLive.value + 1).coerceAtMost(2); true
            }
            barraAccionesActiva.value && evento.key == Key.DirectionUp -> {
                barraAccionesActiva.value = false
                focoVolverLive.value = true
                mostrarEpg.value = true
                generacionOverlay.value = generacionOverlay.value + 1
                true
            }
            // Consumed so the generic Down branch does not run while the bar is active.
            barraAccionesActiva.value && evento.key == Key.DirectionDown -> {
                true
            }
            barraAccionesActiva.value && (evento.key == Key.Enter || evento.key == Key.DirectionCenter) -> {
                if (indiceAccionLive.value == 0) {
                    // With no categories, action 0 does nothing and the bar keeps focus.
                    if (categorias.isNotEmpty()) {
                        // indexOfFirst returns -1 when no category matches categoriaActual, and
                        // when categoriaActual is null, no id can match unless a category has a
                        // null id; coercing -1 to 0 opens the list on the first category.
                        val indiceActual = categorias.indexOfFirst { it.id == categoriaActual?.id }.coerceAtLeast(0)
                        indiceCategoriaLista.value = indiceActual
                        nivelListaLive.value = "categorias"
                        mostrarListaCanales.value = true
                        barraAccionesActiva.value = false
                    }
                } else if (indiceAccionLive.value == 1) {
                    modoImagen.value = siguienteModoImagenCvc(modoImagen.value)
                } else if (!cambiandoFavorito.value) {
                    cambiandoFavorito.value = true
                    // The current esFavorito value is sent, and the callback stores the value it
                    // receives rather than flipping the local flag.
                    cambiarFavoritoCvc(mac, deviceKey, listaId, "live", canal.id, canal.nombre, canal.logo, "", esFavorito.value) { nuevoEsFav ->
                        esFavorito.value = nuevoEsFav
                        cambiandoFavorito.value = false
                        generacionOverlay.value = generacionOverlay.value + 1
                    }
                }
                // The counter is incremented for every action here, and the favourite callback
                // increments it again when it completes.
                generacionOverlay.value = generacionOverlay.value + 1
                true
            }
            // From plain playback, Down opens the action bar on its first action and also shows
            // the EPG.
            evento.key == Key.DirectionDown -> {
                focoVolverLive.value = false
                barraAccionesActiva.value = true
                indiceAccionLive.value = 0
                mostrarEpg.value = true
                generacionOverlay.value = generacionOverlay.value + 1
                true
            }
            // In plain playback, Enter changes no state except incrementing the counter.
            evento.key == Key.Enter || evento.key == Key.DirectionCenter -> {
                generacionOverlay.value = generacionOverlay.value + 1
                true
            }
            evento.key == Key.DirectionRight -> {
                // Right passes a step of +1 to solicitarCambio and Left passes -1, along with the
                // current channel list and channel.
                solicitarCambio(canales, canal, mac, deviceKey, listaId, cambiandoCanal, generacionOverlay, mostrarEpg, cambiarCanal, 1)
                true
            }
            evento.key == Key.DirectionLeft -> {
                solicitarCambio(canales, canal, mac, deviceKey, listaId, cambiandoCanal, generacionOverlay, mostrarEpg, cambiarCanal, -1)
                true
            }
            // The yellow key cycles the image mode directly, the same as action 1 in the bar.
            evento.key == Key.ProgramYellow -> {
                modoImagen.value = siguienteModoImagenCvc(modoImagen.value)
                generacionOverlay.value = generacionOverlay.value + 1
                true
            }
            else -> false
        }
    }
}

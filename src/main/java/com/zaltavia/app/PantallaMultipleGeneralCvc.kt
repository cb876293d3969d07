/*
 * Split screen of two to four video slots, each filled through a step-by-step picker: type and
 * category, then a channel or film, or a series, season and episode. All picker state lives in
 * PantallaMultipleGeneralCvc as MutableState. abrirSelector resets that state for a target slot,
 * and ponerEnSlotCvc stores an authorized URL in that slot. Each step loads the next list from the
 * back end and advances through avanzar only on success, and Back walks the steps in reverse. A
 * pending authorization blocks new ones until its result arrives.
 */
package com.zaltavia.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp

// Abre el selector de contenido para el hueco destino en su primer paso, sin elecciones previas.
fun abrirSelector(
    foco: MutableState<Int>,
    slotDestino: MutableState<Int>,
    selectorAbierto: MutableState<Boolean>,
    pasoSelector: MutableState<String>,
    tipoSelector: MutableState<String>,
    categorias: MutableState<List<CategoriaTvReal>>,
    canales: MutableState<List<CanalTvReal>>,
    peliculas: MutableState<List<PeliculaVodReal>>,
    series: MutableState<List<SerieReal>>,
    temporadas: MutableState<List<TemporadaSerieReal>>,
    serieElegida: MutableState<SerieReal?>,
    temporadaElegida: MutableState<TemporadaSerieReal?>,
    focoTipoIndice: MutableState<Int>,
    focoCategoriaIndice: MutableState<Int>,
    focoCanalIndice: MutableState<Int>,
    focoPeliculaIndice: MutableState<Int>,
    focoSerieIndice: MutableState<Int>,
    focoTemporadaIndice: MutableState<Int>,
    focoEpisodioIndice: MutableState<Int>,
    error: MutableState<String?>,
    destino: Int
) {
    // foco and slotDestino both become the target, so focus returns to that slot when the picker
    // closes.
    foco.value = destino
    slotDestino.value = destino
    pasoSelector.value = "tipo"
    tipoSelector.value = ""
    // Lists and choices from any previous pick are cleared, so a step never shows a stale list.
    categorias.value = emptyList()
    canales.value = emptyList()
    peliculas.value = emptyList()
    series.value = emptyList()
    temporadas.value = emptyList()
    serieElegida.value = null
    temporadaElegida.value = null
    // All remembered indices go back to 0, so every step starts on its first element.
    listOf(focoTipoIndice, focoCategoriaIndice, focoCanalIndice, focoPeliculaIndice, focoSerieIndice, focoTemporadaIndice, focoEpisodioIndice)
        .forEach { it.value = 0 }
    error.value = null
    // Opened last, after all the state the picker reads has been reset.
    selectorAbierto.value = true
}

// Volvió la autorización del episodio elegido: el hueco lo reproduce y el selector se cierra, o se muestra el error.
fun alAutorizarEpisodioMultiple(
    serie: SerieReal, episodio: EpisodioSerieReal, contenidos: MutableState<List<ContenidoMultipleCvc?>>,
    slotDestino: MutableState<Int>, selectorAbierto: MutableState<Boolean>, pasoSelector: MutableState<String>,
    error: MutableState<String?>, foco: MutableState<Int>, autorizando: MutableState<Boolean>, resultado: ResultadoReproduccion
) {
    // The slot title joins the series and episode names, for example "Serie - Piloto".
    ponerEnSlotCvc("series", "${serie.nombre} - ${episodio.titulo}", contenidos, slotDestino, selectorAbierto, pasoSelector, error, foco, autorizando, resultado)
}

// Volvió la autorización de lo elegido: el hueco lo reproduce y el selector se cierra, o se muestra el error.
private fun ponerEnSlotCvc(
    tipo: String, titulo: String, contenidos: MutableState<List<ContenidoMultipleCvc?>>, slotDestino: MutableState<Int>,
    selectorAbierto: MutableState<Boolean>, pasoSelector: MutableState<String>, error: MutableState<String?>, foco: MutableState<Int>,
    autorizando: MutableState<Boolean>, resultado: ResultadoReproduccion
) {
    // Cleared on both outcomes, so a failed authorization does not block the next choice.
    autorizando.value = false
    if (resultado.correcto) {
        // A copied list is assigned, so the state changes and the slots recompose. The slot index
        // is the one chosen when the picker opened.
        contenidos.value = contenidos.value.toMutableList().also { it[slotDestino.value] = ContenidoMultipleCvc(tipo, titulo, resultado.url) }
        selectorAbierto.value = false
        // Resetting the step means the next opening starts at type.
        pasoSelector.value = "tipo"
        foco.value = slotDestino.value
    } else {
        // A blank server message is replaced by a fixed text, and the picker stays on the current
        // step.
        error.value = resultado.mensajeError.ifBlank { "NO SE PUDO REPRODUCIR" }
    }
}

// Un paso del selector: una lista vertical cuyas teclas mueve el manejador del paso; recuerda el índice elegido.
@Composable
private fun <T> ListaSelectorCvc(
    elementos: List<T>, indiceFoco: MutableState<Int>, texto: (T) -> String,
    manejador: (Int, LazyItemScope, List<FocusRequester>) -> (KeyEvent) -> Boolean, alElegir: (T) -> Unit
) {
    // The list gets new requesters whenever its elements change, one per element and indexed like
    // the elements.
    val focos = remember(elementos) { List(elementos.size) { FocusRequester() } }
    // Índice del elemento enfocado: la lista lo deja segundo, así sus vecinos están compuestos y el manejador puede enfocarlos.
    val enfocado = remember { mutableStateOf(-1) }
    // The initial scroll puts the remembered element second: with indiceFoco 5 the list opens at
    // item 4, and with 0 it opens at 0.
    val estado = rememberLazyListState(maxOf(0, indiceFoco.value - 1))
    // Each focus change scrolls so the focused item sits second; for example, focus on 7 scrolls
    // to 6. -1 means nothing has been focused yet, and the list is left alone.
    LaunchedEffect(enfocado.value) { if (enfocado.value >= 0) estado.scrollToItem(maxOf(0, enfocado.value - 1)) }
    LazyColumn(Modifier.width(420.dp).height(320.dp), estado, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        items(elementos.size, ItemsIndexedKeyLambda({ i, _ -> i }, elementos), ItemsIndexedTypeLambda(elementos)) { i ->
            BotonCvc(texto(elementos[i]), Modifier.focusRequester(focos[i]).onKeyEvent(manejador(i, this, focos))
                .onFocusChanged { if (it.isFocused) enfocado.value = i }) {
                // The remembered index lets Back into this step put focus on the last choice,
                // since only avanzar into a step resets it to 0.
                indiceFoco.value = i
                alElegir(elementos[i])
            }
            // Solo el primer foco: el elemento recordado vuelve a componerse al desplazar la lista.
            if (enfocado.value < 0 && i == indiceFoco.value.coerceIn(0, elementos.lastIndex)) LaunchedEffect(Unit) { runCatching { focos[i].requestFocus() } }
        }
    }
}

/**
 * A focusable frame that plays its content's URL with the title over it, or shows itself as empty;
 * slot numbers are shown counting from 1.
 */
@Composable
private fun SlotCvc(idx: Int, contenido: ContenidoMultipleCvc?, modifier: Modifier) {
    var enfocado by remember { mutableStateOf(false) }
    // focusable lets an empty slot take focus from its requester and receive key events.
    Box(modifier.width(330.dp).height(170.dp).onFocusChanged { enfocado = it.isFocused }.focusable()
        .background(if (enfocado) FOCO_CVC else NORMAL_CVC).padding(4.dp)) {
        if (contenido != null) {
            VideoCvc(contenido.url, Modifier.fillMaxSize())
            TextoCvc(contenido.titulo, Modifier.background(FONDO_CVC).padding(4.dp))
        } else TextoCvc("PANTALLA ${idx + 1}: VACIA", Modifier.padding(8.dp), color = if (enfocado) Color.Black else Color.White)
    }
}

@Composable
fun PantallaMultipleGeneralCvc(mac: String, deviceKey: String, listaId: MutableState<Int>, adultosDesbloqueadosSesion: MutableState<Boolean>) {
    // Two slots show at first. The content list always has four entries, so slots hidden by a
    // smaller count keep what they held.
    val cantidad = remember { mutableStateOf(2) }
    val contenidos = remember { mutableStateOf<List<ContenidoMultipleCvc?>>(List(4) { null }) }
    val foco = remember { mutableStateOf(0) }
    val slotDestino = remember { mutableStateOf(0) }
    val selectorAbierto = remember { mutableStateOf(false) }
    val pasoSelector = remember { mutableStateOf("tipo") }
    val tipoSelector = remember { mutableStateOf("") }
    val categorias = remember { mutableStateOf<List<CategoriaTvReal>>(emptyList()) }
    val canales = remember { mutableStateOf<List<CanalTvReal>>(emptyList()) }
    val peliculas = remember { mutableStateOf<List<PeliculaVodReal>>(emptyList()) }
    val series = remember { mutableStateOf<List<SerieReal>>(emptyList()) }
    val temporadas = remember { mutableStateOf<List<TemporadaSerieReal>>(emptyList()) }
    val serieElegida = remember { mutableStateOf<SerieReal?>(null) }
    val temporadaElegida = remember { mutableStateOf<TemporadaSerieReal?>(null) }
    val focoTipoIndice = remember { mutableStateOf(0) }
    val focoCategoriaIndice = remember { mutableStateOf(0) }
    val focoCanalIndice = remember { mutableStateOf(0) }
    val focoPeliculaIndice = remember { mutableStateOf(0) }
    val focoSerieIndice = remember { mutableStateOf(0) }
    val focoTemporadaIndice = remember { mutableStateOf(0) }
    val focoEpisodioIndice = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    val autorizando = remember { mutableStateOf(false) }
    // One requester per possible slot, indexed like contenidos.
    val focosSlots = remember { List(4) { FocusRequester() } }
    val focosTipo = remember { List(3) { FocusRequester() } }
    val focoCantidad2 = remember { FocusRequester() }
    val focoCantidad4 = remember { FocusRequester() }
    // Read once per composition, so each request sends the list id that was current when the
    // screen last recomposed.
    val lista = listaId.value
    // Pasa al paso siguiente con su lista cargada, o muestra el error del back-end.
    val avanzar = { paso: String, indice: MutableState<Int>, correcto: Boolean, mensaje: String, guardar: () -> Unit ->
        if (correcto) {
            // The loaded list is stored first, then the step's index is reset and the step
            // switched, so the new step composes with its data. Any earlier error clears once a
            // step succeeds.
            guardar()
            indice.value = 0
            pasoSelector.value = paso
            error.value = null
        } else error.value = mensaje
    }
    // Curried: poner(tipo, titulo) returns the callback an authorization needs, capturing the
    // title shown on the slot.
    val poner = { tipo: String, titulo: String -> { r: ResultadoReproduccion ->
        ponerEnSlotCvc(tipo, titulo, contenidos, slotDestino, selectorAbierto, pasoSelector, error, foco, autorizando, r)
    } }
    // A second choice while a request is pending is ignored; ponerEnSlotCvc clears the flag.
    val autorizar = { pedir: () -> Unit -> if (!autorizando.value) { autorizando.value = true; pedir() } }

    // Runs on every open or close. On close, focus goes back to the slot in foco, which a success
    // sets to the target slot.
    LaunchedEffect(selectorAbierto.value) { if (!selectorAbierto.value) runCatching { focosSlots[foco.value].requestFocus() } }
    Box(Modifier.fillMaxSize().background(FONDO_CVC).padding(24.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            TextoCvc("PANTALLA MULTIPLE", tamano = 24)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The buttons only set the count. With 3, the chunking below gives a row of slots
                // 0 and 1, then a row with slot 2.
                BotonCvc("2 PANTALLAS", Modifier.focusRequester(focoCantidad2), cantidad.value == 2) { cantidad.value = 2 }
                // The middle button has two key handlers tied to its neighbours' requesters.
                BotonCvc("3 PANTALLAS", Modifier.onKeyEvent(CantidadTwoLeftKeyHandler(this, focoCantidad2)).onKeyEvent(CantidadFourRightKeyHandler(this, focoCantidad4)),
                    cantidad.value == 3) { cantidad.value = 3 }
                BotonCvc("4 PANTALLAS", Modifier.focusRequester(focoCantidad4), cantidad.value == 4) { cantidad.value = 4 }
            }
            (0 until cantidad.value).chunked(2).forEach { fila ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each slot's key handler gets the slot index and all picker and focus state,
                    // the same set that abrirSelector resets.
                    fila.forEach { idx ->
                        SlotCvc(idx, contenidos.value[idx], Modifier.focusRequester(focosSlots[idx]).onKeyEvent(SlotGridKeyHandler(idx, this, foco, slotDestino,
                            selectorAbierto, pasoSelector, tipoSelector, categorias, canales, peliculas, series, temporadas, serieElegida, temporadaElegida,
                            focoTipoIndice, focoCategoriaIndice, focoCanalIndice, focoPeliculaIndice, focoSerieIndice, focoTemporadaIndice, focoEpisodioIndice,
                            error, focosSlots, cantidad)))
                    }
                }
            }
        }
        // Drawn after the grid at full size with the same background, so it covers the slots while
        // it is open.
        if (selectorAbierto.value) Column(Modifier.fillMaxSize().background(FONDO_CVC), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Back steps from a channel, film or series list to categories, from episodes to
            // seasons and from seasons to series; from type it closes the picker. Any error text
            // is cleared first.
            BackHandler {
                error.value = null
                when (pasoSelector.value) {
                    "tipo" -> selectorAbierto.value = false
                    "categoria" -> pasoSelector.value = "tipo"
                    "temporada" -> pasoSelector.value = "serie"
                    "episodio" -> pasoSelector.value = "temporada"
                    else -> pasoSelector.value = "categoria"
                }
            }
            // The header names the target slot counting from 1, with the current step in upper
            // case.
            TextoCvc("PANTALLA ${slotDestino.value + 1}: ELIGE " + pasoSelector.value.uppercase(), tamano = 22)
            when (pasoSelector.value) {
                "tipo" -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("live" to "EN VIVO", "movie" to "PELICULAS", "series" to "SERIES").forEachIndexed { i, (tipo, texto) ->
                        BotonCvc(texto, Modifier.focusRequester(focosTipo[i]).onKeyEvent(TipoSelectorKeyHandler(i, this, focosTipo))) {
                            // The index is saved before the request, so Back to this step
                            // refocuses the same type.
                            focoTipoIndice.value = i
                            tipoSelector.value = tipo
                            categoriasCvc(mac, deviceKey, lista, tipo) { r ->
                                avanzar("categoria", focoCategoriaIndice, r.correcto, r.mensajeError) {
                                    // Unless the session is unlocked, categories whose name
                                    // esCategoriaAdultosCvc matches are dropped before the list is
                                    // shown.
                                    categorias.value = r.categorias.filter { adultosDesbloqueadosSesion.value || !esCategoriaAdultosCvc(it.nombre) }
                                }
                            }
                        }
                    }
                    // Refocuses the remembered type whenever the type row is shown.
                    LaunchedEffect(Unit) { runCatching { focosTipo[focoTipoIndice.value].requestFocus() } }
                }
                "categoria" -> ListaSelectorCvc(categorias.value, focoCategoriaIndice, { it.nombre }, ::CategoriaSelectorKeyHandler) { c ->
                    when (tipoSelector.value) {
                        "live" -> canalesCvc(mac, deviceKey, lista, c.id, "") { r -> avanzar("canal", focoCanalIndice, r.correcto, r.mensajeError) { canales.value = r.canales } }
                        "movie" -> peliculasCvc(mac, deviceKey, lista, c.id, "") { r -> avanzar("pelicula", focoPeliculaIndice, r.correcto, r.mensajeError) { peliculas.value = r.peliculas } }
                        else -> seriesCvc(mac, deviceKey, lista, c.id, "") { r -> avanzar("serie", focoSerieIndice, r.correcto, r.mensajeError) { series.value = r.series } }
                    }
                }
                "canal" -> ListaSelectorCvc(canales.value, focoCanalIndice, { it.numero + "  " + it.nombre }, ::CanalesKeyHandler) { c ->
                    autorizar { autorizarReproduccionLive(mac, deviceKey, lista, c.id, poner("live", c.nombre)) }
                }
                "pelicula" -> ListaSelectorCvc(peliculas.value, focoPeliculaIndice, { it.nombre }, ::PeliculasKeyHandler) { p ->
                    autorizar { autorizarReproduccionVod(mac, deviceKey, lista, p, poner("movie", p.nombre)) }
                }
                "serie" -> ListaSelectorCvc(series.value, focoSerieIndice, { it.nombre }, ::SeriesKeyHandler) { s ->
                    serieElegida.value = s
                    // The series is stored before its seasons load, because the episode step needs
                    // it for the slot title.
                    serieInfoCvc(mac, deviceKey, lista, s.id) { r -> avanzar("temporada", focoTemporadaIndice, r.correcto, r.mensajeError) { temporadas.value = r.temporadas } }
                }
                "temporada" -> ListaSelectorCvc(temporadas.value, focoTemporadaIndice, { it.nombre.ifBlank { "TEMPORADA " + it.numero } }, ::TemporadasKeyHandler) { t ->
                    avanzar("episodio", focoEpisodioIndice, true, "") { temporadaElegida.value = t }
                }
                "episodio" -> ListaSelectorCvc(temporadaElegida.value?.episodios.orEmpty(), focoEpisodioIndice, { it.numero + ". " + it.titulo }, ::EpisodiosKeyHandler) { e ->
                    val serie = serieElegida.value ?: return@ListaSelectorCvc
                    // Unlike channels and films, the episode callback is built from both the
                    // series and the episode, plus the slot and picker state.
                    autorizar {
                        autorizarReproduccionEpisodio(mac, deviceKey, lista, e,
                            PantallaMultipleGeneralCvcLambda(serie, e, contenidos, slotDestino, selectorAbierto, pasoSelector, error, foco, autorizando))
                    }
                }
            }
            // Errors from any step show under the list in the focus color.
            error.value?.let { TextoCvc(it, color = FOCO_CVC) }
        }
    }
}

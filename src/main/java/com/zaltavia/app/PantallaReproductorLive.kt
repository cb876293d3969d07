/*
 * Runs the live TV player: full-screen video, an overlay that hides itself, and a side list to
 * browse categories and channels. Every key goes to PantallaReproductorLiveKeyHandler, which
 * receives the shared state and helpers such as abrirCategoriaListaLive, seleccionarCanalLista and
 * solicitarCambio. Changing channel is a two-step flow: a single authorization at a time, then the
 * caller's cambiarCanal with the url it returns. Each change bumps generacionOverlay, which
 * restarts the six-second timer that hides the overlay. Channel lists for other categories are
 * loaded on demand and kept in a per-screen map.
 */
package com.zaltavia.app

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Cycles through the enum in declaration order, and the last mode wraps to the first one.
 */
fun siguienteModoImagenCvc(modo: ModoImagenCvc): ModoImagenCvc =
    ModoImagenCvc.entries[(modo.ordinal + 1) % ModoImagenCvc.entries.size]

// Muestra en la lista lateral los canales de una categoría: la que suena usa sus canales, otra
// la caché, y si no la carga y la guarda.
internal fun abrirCategoriaListaLive(
    categoriaActual: CategoriaTvReal?,
    canales: List<CanalTvReal>,
    cacheCanalesListaLive: SnapshotStateMap<String, List<CanalTvReal>>,
    cambiarCategoriaLista: (CategoriaTvReal, (List<CanalTvReal>) -> Unit) -> Unit,
    categoriaListaLive: MutableState<CategoriaTvReal?>,
    canalesListaLive: MutableState<List<CanalTvReal>>,
    canal: CanalTvReal,
    indiceListaCanales: MutableState<Int>,
    nivelListaLive: MutableState<String>,
    cargandoListaLive: MutableState<Boolean>,
    generacionOverlay: MutableState<Int>,
    categoria: CategoriaTvReal
) {
    // The list switches to the channel level at once, before any data arrives.
    categoriaListaLive.value = categoria
    nivelListaLive.value = "canales"
    // Bumping the counter restarts the overlay timer, so the list stays visible while the user
    // browses.
    generacionOverlay.value = generacionOverlay.value + 1
    val mostrar = { lista: List<CanalTvReal> ->
        canalesListaLive.value = lista
        indiceListaCanales.value = lista.indexOfFirst { it.id == canal.id }.coerceAtLeast(0)
    }
    // The category that is playing uses the live channel list, not the cache, and needs no
    // request.
    val conocidos = if (categoria.id == categoriaActual?.id) canales else cacheCanalesListaLive[categoria.id]
    if (conocidos != null) {
        mostrar(conocidos)
        return
    }
    // The old list is cleared so the previous category's channels don't show while loading.
    canalesListaLive.value = emptyList()
    cargandoListaLive.value = true
    cambiarCategoriaLista(categoria) { lista ->
        cargandoListaLive.value = false
        // The result is always cached, even if the user has since moved to another category.
        cacheCanalesListaLive[categoria.id] = lista
        // A late answer is shown only if its category is still the one open, so a slow request
        // can't overwrite a newer list.
        if (categoriaListaLive.value?.id == categoria.id) mostrar(lista)
    }
}

// Una sola petición a la vez: autoriza el canal y, concedido, lo pone en el reproductor.
private fun cambiarCanalAutorizado(
    c: CanalTvReal, mac: String, deviceKey: String, listaId: Int, cambiandoCanal: MutableState<Boolean>,
    generacionOverlay: MutableState<Int>, mostrarEpg: MutableState<Boolean>, cambiarCanal: (CanalTvReal, String) -> Unit
) {
    // A request already running makes later presses do nothing until it answers.
    if (cambiandoCanal.value) return
    cambiandoCanal.value = true
    autorizarReproduccionLive(mac, deviceKey, listaId, c.id) { resultado ->
        cambiandoCanal.value = false
        // When authorization is refused, the channel stays the same; only the overlay is shown
        // again.
        if (resultado.correcto) {
            cambiarCanal(c, resultado.url)
            // Turns the guide back on for the new channel.
            mostrarEpg.value = true
        }
        generacionOverlay.value = generacionOverlay.value + 1
    }
}

internal fun seleccionarCanalLista(
    canal: CanalTvReal, mac: String, deviceKey: String, listaId: Int, cambiandoCanal: MutableState<Boolean>,
    mostrarListaCanales: MutableState<Boolean>, generacionOverlay: MutableState<Int>, mostrarEpg: MutableState<Boolean>,
    cambiarCanal: (CanalTvReal, String) -> Unit, c: CanalTvReal
) {
    // The list closes and the overlay timer restarts even when the chosen channel is the one
    // playing, which sends no request.
    mostrarListaCanales.value = false
    generacionOverlay.value = generacionOverlay.value + 1
    if (c.id != canal.id) cambiarCanalAutorizado(c, mac, deviceKey, listaId, cambiandoCanal, generacionOverlay, mostrarEpg, cambiarCanal)
}

internal fun solicitarCambio(
    canales: List<CanalTvReal>, canal: CanalTvReal, mac: String, deviceKey: String, listaId: Int, cambiandoCanal: MutableState<Boolean>,
    generacionOverlay: MutableState<Int>, mostrarEpg: MutableState<Boolean>, cambiarCanal: (CanalTvReal, String) -> Unit, delta: Int
) {
    // With no channels, modulo by zero would throw, so the call stops here.
    if (canales.isEmpty()) return
    val actual = canales.indexOfFirst { it.id == canal.id }
    // The double modulo wraps in both directions: with 5 channels, index 0 and delta -1 gives ((-1
    // % 5) + 5) % 5 = 4, the last one.
    val siguiente = canales[((actual + delta) % canales.size + canales.size) % canales.size]
    cambiarCanalAutorizado(siguiente, mac, deviceKey, listaId, cambiandoCanal, generacionOverlay, mostrarEpg, cambiarCanal)
}

/**
 * A highlighted label that cannot take focus; what is marked comes only from the indices held in
 * state.
 */
@Composable
private fun MarcaCvc(texto: String, marcada: Boolean) =
    Box(Modifier.background(if (marcada) FOCO_CVC else NORMAL_CVC).padding(horizontal = 12.dp, vertical = 6.dp)) {
        TextoCvc(texto, color = if (marcada) Color.Black else Color.White)
    }

/**
 * Reproductor en vivo: vídeo a pantalla completa, capa con volver, acciones, canal y EPG que se
 * oculta sola, y la lista lateral de categorías y canales. Todas las teclas pasan por
 * PantallaReproductorLiveKeyHandler.
 */
@Composable
fun PantallaReproductorLive(
    canal: CanalTvReal, url: String, categorias: List<CategoriaTvReal>, categoriaInicial: CategoriaTvReal?, canalesIniciales: List<CanalTvReal>,
    mac: String, deviceKey: String, listaId: Int, volver: () -> Unit, cambiarCanal: (CanalTvReal, String) -> Unit
) {
    // Starts from what the caller passes and changes when a channel from another category is
    // played.
    val categoriaActual = remember { mutableStateOf(categoriaInicial) }
    val canales = remember { mutableStateOf(canalesIniciales) }
    val mostrarListaCanales = remember { mutableStateOf(false) }
    // Either "categorias" or "canales"; this chooses what the side list draws.
    val nivelListaLive = remember { mutableStateOf("categorias") }
    val indiceCategoriaLista = remember { mutableStateOf(0) }
    val canalesListaLive = remember { mutableStateOf<List<CanalTvReal>>(emptyList()) }
    val indiceListaCanales = remember { mutableStateOf(0) }
    // Cached channels per category id, kept only while this screen stays composed.
    val cacheCanalesListaLive = remember { mutableStateMapOf<String, List<CanalTvReal>>() }
    val categoriaListaLive = remember { mutableStateOf<CategoriaTvReal?>(null) }
    val cargandoListaLive = remember { mutableStateOf(false) }
    // Counter whose changes restart the overlay timer.
    val generacionOverlay = remember { mutableStateOf(0) }
    val overlayVisible = remember { mutableStateOf(true) }
    val cambiandoCanal = remember { mutableStateOf(false) }
    val mostrarEpg = remember { mutableStateOf(true) }
    val epg = remember { mutableStateOf<ResultadoEpgLive?>(null) }
    val focoVolverLive = remember { mutableStateOf(false) }
    val barraAccionesActiva = remember { mutableStateOf(false) }
    val indiceAccionLive = remember { mutableStateOf(0) }
    val modoImagen = remember { mutableStateOf(ModoImagenCvc.AJUSTAR) }
    val cambiandoFavorito = remember { mutableStateOf(false) }
    val esFavorito = remember { mutableStateOf(false) }
    val foco = remember { FocusRequester() }
    val decor = (LocalContext.current as? Activity)?.window?.decorView

    // Keeps the screen on and goes full screen; the previous flags are passed to
    // KeepScreenOnAndUiRestoreEffect.
    DisposableEffect(Unit) {
        val previos = decor?.systemUiVisibility ?: 0
        decor?.keepScreenOn = true
        decor?.systemUiVisibility = PANTALLA_COMPLETA_CVC
        KeepScreenOnAndUiRestoreEffect(decor, previos)
    }
    LaunchedEffect(canal.id) {
        // The old guide is cleared first so it isn't shown under the new channel while the new one
        // loads.
        epg.value = null
        epgLiveCvc(mac, deviceKey, listaId, canal) { epg.value = it }
        // The favorite flag comes from checking whether the channel's id is in the live favorites
        // list.
        favoritosCvc(mac, deviceKey, listaId, "live") { favoritos -> esFavorito.value = favoritos.any { it.id == canal.id } }
    }
    // Each restart cancels the running delay, so the overlay hides six seconds after the latest
    // change or channel switch.
    LaunchedEffect(generacionOverlay.value, canal.id) {
        overlayVisible.value = true
        delay(6000)
        overlayVisible.value = false
    }
    // The Box must hold focus for its onKeyEvent to get keys.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    // Rebuilt on each composition, so it always sees the current category and channel list values.
    val manejador = PantallaReproductorLiveKeyHandler(
        categorias, volver, mac, deviceKey, listaId, canal, mostrarListaCanales, nivelListaLive, indiceCategoriaLista, canalesListaLive,
        indiceListaCanales, categoriaActual.value, canales.value, cacheCanalesListaLive,
        { categoria, listo -> canalesCvc(mac, deviceKey, listaId, categoria.id, "") { listo(it.canales) } },
        categoriaListaLive, cargandoListaLive, generacionOverlay, cambiandoCanal, mostrarEpg,
        { c, u ->
            // Un canal elegido de otra categoría en la lista lateral pasa a ser la categoría que suena.
            if (c !in canales.value && c in canalesListaLive.value) {
                categoriaActual.value = categoriaListaLive.value
                canales.value = canalesListaLive.value
            }
            cambiarCanal(c, u)
        },
        focoVolverLive, barraAccionesActiva, indiceAccionLive, modoImagen, cambiandoFavorito, esFavorito
    )
    // One focusable Box is the only focus target; the overlay and list are not focusable and are
    // driven by indices in state.
    Box(Modifier.fillMaxSize().background(Color.Black).onKeyEvent(manejador).focusRequester(foco).focusable()) {
        VideoCvc(url, Modifier.fillMaxSize(), modo = modoImagen.value)
        // The overlay also stays while the side list is open, even after its timer has run out.
        if (overlayVisible.value || mostrarListaCanales.value) Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            MarcaCvc("< VOLVER", focoVolverLive.value)
            TextoCvc(canal.numero + "  " + canal.nombre, tamano = 24)
            val e = epg.value
            if (mostrarEpg.value && e != null) {
                if (e.tieneEpg) {
                    // When tieneEpg is true, the current programme is still read through safe
                    // calls.
                    TextoCvc("AHORA: ${e.actual?.titulo} (${e.actual?.progreso}%)")
                    e.siguiente?.let { TextoCvc("DESPUES: ${it.titulo}") }
                } else TextoCvc("SIN GUIA")
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The three actions are in fixed order, so indiceAccionLive 0, 1 and 2 map to
                // categories, picture mode and favorite.
                listOf("CATEGORIAS", "IMAGEN: " + modoImagen.value.etiqueta, if (esFavorito.value) "FAVORITO: SI" else "FAVORITO: NO")
                    .forEachIndexed { i, accion -> MarcaCvc(accion, barraAccionesActiva.value && indiceAccionLive.value == i) }
            }
        }
        // The side panel is 300 dp wide and drawn over the top-right corner of the video.
        if (mostrarListaCanales.value) Column(Modifier.align(Alignment.TopEnd).width(300.dp).background(FONDO_CVC).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (nivelListaLive.value == "categorias") {
                categorias.forEachIndexed { i, c -> MarcaCvc(c.nombre, i == indiceCategoriaLista.value) }
            } else {
                // The open category's name stays above its channels while they load.
                TextoCvc(categoriaListaLive.value?.nombre ?: "")
                if (cargandoListaLive.value) TextoCvc("CARGANDO...")
                canalesListaLive.value.forEachIndexed { i, c -> MarcaCvc(c.numero + "  " + c.nombre, i == indiceListaCanales.value) }
            }
        }
    }
}

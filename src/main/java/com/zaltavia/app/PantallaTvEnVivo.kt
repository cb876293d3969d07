/*
 * Holds the shared focus and navigation helpers used by the category screens, the parental PIN pad
 * and the live TV screen. The live screen lists a search field plus server categories, the
 * channels of the chosen category or query, and a preview pane; a selected channel then replaces
 * everything with a full-screen player. Channel loading is driven by a LaunchedEffect keyed on the
 * selected category and query, and stale responses are dropped. Focus helpers scroll a lazy list
 * or grid only when the target is off-screen, wait one frame and then request focus.
 */
package com.zaltavia.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Id de la primera entrada de cada lista de categorías: el campo de búsqueda.
const val ID_BUSCAR_CVC = "__cvc_buscar__"

/**
 * Matches case-insensitively on substrings, so "Adultos +18" or "canales xxx" count as adult; any
 * name containing "ADULT", "XXX", "+18" or "18+" does.
 */
fun esCategoriaAdultosCvc(nombre: String): Boolean {
    val n = nombre.uppercase()
    return "ADULT" in n || "XXX" in n || "+18" in n || "18+" in n
}

// Desplaza hasta el elemento si no está a la vista, espera un frame para que se componga y lo enfoca.
private suspend fun enfocarCvc(visible: Boolean, desplazar: suspend () -> Unit, foco: FocusRequester?) {
    // An item that is off-screen has no composed node yet, so it is scrolled into view and given
    // one frame before focus is requested.
    if (!visible) {
        desplazar()
        withFrameNanos { }
    }
    // Requesting focus on a requester with no attached node throws; runCatching swallows that, and
    // a null requester does nothing.
    runCatching { foco?.requestFocus() }
}

/**
 * Visibility is checked by index among the items currently laid out; the grid variant below does
 * the same for LazyGridState.
 */
internal suspend fun enfocarEnLista(estado: LazyListState, indice: Int, foco: FocusRequester?) =
    enfocarCvc(estado.layoutInfo.visibleItemsInfo.any { it.index == indice }, { estado.scrollToItem(indice) }, foco)

internal suspend fun enfocarEnGrid(estado: LazyGridState, indice: Int, foco: FocusRequester?) =
    enfocarCvc(estado.layoutInfo.visibleItemsInfo.any { it.index == indice }, { estado.scrollToItem(indice) }, foco)

// La entrada de búsqueda se enfoca en su campo; las demás en su fila.
internal fun focoCategoriaCvc(categorias: List<CategoriaTvReal>, indice: Int, focos: List<FocusRequester>, focoBuscar: FocusRequester) =
    if (categorias.getOrNull(indice)?.id == ID_BUSCAR_CVC) focoBuscar else focos.getOrNull(indice)

/**
 * Leaves the inner level and returns focus to the selected category's row.
 */
internal fun volverCategoriaCvc(
    scope: CoroutineScope, seleccionada: CategoriaTvReal?, categorias: List<CategoriaTvReal>, estado: LazyListState,
    focos: List<FocusRequester>, focoBuscar: FocusRequester, nivelActivo: MutableState<Boolean>
) {
    nivelActivo.value = false
    // If nothing is selected, or the selection is no longer in the list, the index becomes 0, the
    // search entry, which focoCategoriaCvc maps to the search field.
    val indice = categorias.indexOfFirst { it.id == seleccionada?.id }.coerceAtLeast(0)
    scope.launch { enfocarEnLista(estado, indice, focoCategoriaCvc(categorias, indice, focos, focoBuscar)) }
}

fun entrarCanalesLive(
    scope: CoroutineScope,
    canales: MutableState<List<CanalTvReal>>,
    canalRetornoLiveId: MutableState<String>,
    canalSeleccionado: MutableState<CanalTvReal?>,
    nivelCanalesLiveActivo: MutableState<Boolean>,
    listaCanalesState: LazyListState,
    focosCanalesLive: List<FocusRequester>
) {
    // With no channels there is nothing to focus, so the channel level is not activated.
    if (canales.value.isEmpty()) return
    nivelCanalesLiveActivo.value = true
    // The channel played last is preferred, then the selected channel, then the first row.
    var indice = canales.value.indexOfFirst { it.id == canalRetornoLiveId.value }
    if (indice < 0) indice = canales.value.indexOfFirst { it.id == canalSeleccionado.value?.id }.coerceAtLeast(0)
    scope.launch { enfocarEnLista(listaCanalesState, indice, focosCanalesLive.getOrNull(indice)) }
}

fun volverCategoriaActivaLive(
    scope: CoroutineScope,
    categoriaSeleccionada: MutableState<CategoriaTvReal?>,
    categorias: MutableState<List<CategoriaTvReal>>,
    listaCategoriasLiveState: LazyListState,
    focosCategoriasLive: List<FocusRequester>,
    focoBuscarCanales: FocusRequester,
    nivelCanalesLiveActivo: MutableState<Boolean>
) = volverCategoriaCvc(scope, categoriaSeleccionada.value, categorias.value, listaCategoriasLiveState, focosCategoriasLive, focoBuscarCanales, nivelCanalesLiveActivo)

// Teclado de PIN de 3 x 4 para una categoría de adultos pendiente; aceptado, desbloquea la sesión.
@Composable
fun PadPinCvc(
    mac: String, deviceKey: String, listaId: Int, adultosDesbloqueadosSesion: MutableState<Boolean>,
    categoriaParentalPendiente: MutableState<CategoriaTvReal?>, alTerminar: (CategoriaTvReal?) -> Unit
) {
    // The PIN is kept only here, and the displayed text masks it as one asterisk per digit.
    val pin = remember { mutableStateOf("") }
    val mensaje = remember { mutableStateOf("CATEGORIA PROTEGIDA: INGRESA EL PIN") }
    // One requester per key, indexed row by row: "0" sits in row 3, column 1, so it is index 3 × 3
    // + 1 = 10.
    val focos = remember { List(12) { FocusRequester() } }
    // The pending category is cleared before the callback runs, so the caller composes its normal
    // screen again; null means cancelled.
    val cerrar = { desbloqueada: CategoriaTvReal? ->
        categoriaParentalPendiente.value = null
        alTerminar(desbloqueada)
    }
    // Back cancels the pad without unlocking.
    BackHandler { cerrar(null) }
    Box(Modifier.fillMaxSize().background(FONDO_CVC), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            TextoCvc(mensaje.value)
            TextoCvc("PIN: " + "*".repeat(pin.value.length), tamano = 24)
            // The twelve labels are chunked into four rows of three, which gives the 3 × 4 layout
            // the key handler navigates.
            listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "BORRAR", "0", "OK").chunked(3).forEachIndexed { fila, teclas ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    teclas.forEachIndexed { columna, tecla ->
                        val indice = fila * 3 + columna
                        BotonCvc(tecla, Modifier.width(110.dp).focusRequester(focos[indice]).onKeyEvent(ControlParentalKeyHandler(indice, this, focos))) {
                            // Delete removes the last digit, and is a no-op when the PIN is empty.
                            // OK sends the PIN for verification and clears it whatever the result.
                            // Digits append up to 8 characters, after which further digits are cut
                            // off.
                            when (tecla) {
                                "BORRAR" -> pin.value = pin.value.dropLast(1)
                                "OK" -> verificarPinCvc(mac, deviceKey, listaId, pin.value) { r ->
                                    pin.value = ""
                                    // On success the session unlocks and the pending category is
                                    // passed on, read before cerrar clears it. On failure the
                                    // server message is shown and the pad stays open.
                                    if (r.correcto) {
                                        adultosDesbloqueadosSesion.value = true
                                        cerrar(categoriaParentalPendiente.value)
                                    } else mensaje.value = r.mensajeError
                                }
                                else -> pin.value = (pin.value + tecla).take(8)
                            }
                        }
                    }
                }
            }
        }
    }
    // Focus starts on key "1" when the pad first appears.
    LaunchedEffect(Unit) { runCatching { focos[0].requestFocus() } }
}

@Composable
fun PantallaTvEnVivo(mac: String, deviceKey: String, listaId: MutableState<Int>, adultosDesbloqueadosSesion: MutableState<Boolean>) {
    val scopeNavegacionLive = rememberCoroutineScope()
    val categorias = remember { mutableStateOf(listOf(CategoriaTvReal(ID_BUSCAR_CVC, "BUSCAR"))) }
    val categoriaSeleccionada = remember { mutableStateOf<CategoriaTvReal?>(null) }
    val categoriaParentalPendiente = remember { mutableStateOf<CategoriaTvReal?>(null) }
    val consultaCanales = remember { mutableStateOf("") }
    val canales = remember { mutableStateOf<List<CanalTvReal>>(emptyList()) }
    val canalRetornoLiveId = remember { mutableStateOf("") }
    val canalSeleccionado = remember { mutableStateOf<CanalTvReal?>(null) }
    val nivelCanalesLiveActivo = remember { mutableStateOf(false) }
    val canalPreview = remember { mutableStateOf<CanalTvReal?>(null) }
    val urlPreview = remember { mutableStateOf("") }
    val canalReproduciendo = remember { mutableStateOf<CanalTvReal?>(null) }
    val urlReproduccion = remember { mutableStateOf("") }
    val mensajeEstado = remember { mutableStateOf("CARGANDO CATEGORIAS...") }
    val autorizandoReproduccion = remember { mutableStateOf(false) }
    val listaCategoriasLiveState = rememberLazyListState()
    val listaCanalesState = rememberLazyListState()
    val focoBuscarCanales = remember { FocusRequester() }
    // Las listas perezosas muestran lo leído en esta composición, igual que sus focos.
    val categoriasVista = categorias.value
    val canalesVista = canales.value
    val focosCategoriasLive = remember(categoriasVista) { List(categoriasVista.size) { FocusRequester() } }
    val focosCanalesLive = remember(canalesVista) { List(canalesVista.size) { FocusRequester() } }
    val volverTrasPin = remember { mutableStateOf(false) }
    // Both actions close over this composition's focus lists, so they target rows that exist now.
    val volverCategoria = VolverCategoriaAction(scopeNavegacionLive, categoriaSeleccionada, categorias, listaCategoriasLiveState, focosCategoriasLive, focoBuscarCanales, nivelCanalesLiveActivo)
    val entrarCanales = EntrarCanalesLiveAction(scopeNavegacionLive, canales, canalRetornoLiveId, canalSeleccionado, nivelCanalesLiveActivo, listaCanalesState, focosCanalesLive)
    // Right consumes the key and enters the channel list only when channels are loaded; otherwise
    // it passes through to normal focus movement.
    val teclaCategoria = { e: androidx.compose.ui.input.key.KeyEvent ->
        (e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight && canales.value.isNotEmpty()).also { if (it) entrarCanales() }
    }

    // Keeps the local search entry at index 0 and appends the server categories. On failure the
    // list is left unchanged and only the message shows the error.
    LaunchedEffect(listaId.value) {
        categoriasCvc(mac, deviceKey, listaId.value, "live") { r ->
            if (r.correcto) categorias.value = listOf(categorias.value[0]) + r.categorias
            mensajeEstado.value = if (r.correcto) "ELIGE UNA CATEGORIA" else r.mensajeError
        }
    }
    // Keyed on both category and query, so every query edit cancels and restarts the load.
    LaunchedEffect(categoriaSeleccionada.value, consultaCanales.value) {
        val categoria = categoriaSeleccionada.value ?: return@LaunchedEffect
        val consulta = if (categoria.id == ID_BUSCAR_CVC) consultaCanales.value.trim() else ""
        // A trimmed query shorter than two characters clears the list without a request: "a "
        // trims to "a" and only shows the hint.
        if (categoria.id == ID_BUSCAR_CVC && consulta.length < 2) {
            canales.value = emptyList()
            mensajeEstado.value = "ESCRIBE AL MENOS 2 LETRAS"
            return@LaunchedEffect
        }
        // Search sends an empty category id together with the query; a real category sends its id
        // and an empty query.
        canalesCvc(mac, deviceKey, listaId.value, if (categoria.id == ID_BUSCAR_CVC) "" else categoria.id, consulta) { r ->
            if (categoriaSeleccionada.value?.id != categoria.id) return@canalesCvc
            canales.value = r.canales
            mensajeEstado.value = if (!r.correcto) r.mensajeError else if (r.canales.isEmpty()) "SIN CANALES" else categoria.nombre + ": " + r.canales.size + " CANALES"
        }
    }

    val reproduciendo = canalReproduciendo.value
    // While a channel plays, the player replaces the screen. Back records the channel id so focus
    // can return to it, and the player can switch channel by writing both channel and URL.
    if (reproduciendo != null) {
        val volver = {
            canalRetornoLiveId.value = reproduciendo.id
            canalReproduciendo.value = null
        }
        BackHandler(onBack = volver)
        // The player gets the categories without the search entry, and adult categories only once
        // the session is unlocked.
        PantallaReproductorLive(reproduciendo, urlReproduccion.value,
            categorias.value.drop(1).filter { adultosDesbloqueadosSesion.value || !esCategoriaAdultosCvc(it.nombre) }, categoriaSeleccionada.value, canales.value,
            mac, deviceKey, listaId.value, volver) { c, u ->
            canalReproduciendo.value = c
            urlReproduccion.value = u
        }
        return
    }
    // A protected category opens the PIN pad. When it is unlocked, the same click action runs
    // again, now with the session unlocked.
    if (categoriaParentalPendiente.value != null) {
        PadPinCvc(mac, deviceKey, listaId.value, adultosDesbloqueadosSesion, categoriaParentalPendiente) { desbloqueada ->
            desbloqueada?.let { CategoriaClickAction(it, adultosDesbloqueadosSesion, categoriaParentalPendiente, categoriaSeleccionada)() }
            volverTrasPin.value = true
        }
        return
    }
    // De vuelta del PIN, el foco vuelve a la categoría activa cuando su lista ya está compuesta.
    if (volverTrasPin.value) LaunchedEffect(Unit) { withFrameNanos { }; volverCategoria(); volverTrasPin.value = false }
    // De vuelta del reproductor, el foco vuelve al canal que sonaba.
    LaunchedEffect(Unit) { if (canalRetornoLiveId.value.isNotBlank()) entrarCanales() }
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(24.dp)) {
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            LazyColumn(Modifier.width(240.dp), listaCategoriasLiveState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(categoriasVista, key = { _, c -> c.id }) { indice, categoria ->
                    if (categoria.id == ID_BUSCAR_CVC) {
                        // Typing selects the search entry, which together with the query change
                        // restarts the channel LaunchedEffect.
                        CampoCvc(consultaCanales.value, { consultaCanales.value = it; categoriaSeleccionada.value = categoria },
                            Modifier.width(240.dp).focusRequester(focoBuscarCanales).onPreviewKeyEvent(teclaCategoria))
                    } else {
                        BotonCvc(categoria.nombre, Modifier.width(240.dp).focusRequester(focosCategoriasLive[indice]).onPreviewKeyEvent(teclaCategoria),
                            activo = categoria.id == categoriaSeleccionada.value?.id,
                            onClick = CategoriaClickAction(categoria, adultosDesbloqueadosSesion, categoriaParentalPendiente, categoriaSeleccionada))
                        // Gives initial focus to the first real category while none is selected
                        // yet.
                        if (indice == 1 && categoriaSeleccionada.value == null) LaunchedEffect(Unit) { runCatching { focosCategoriasLive[1].requestFocus() } }
                    }
                }
            }
            LazyColumn(Modifier.width(360.dp), listaCanalesState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(canalesVista, key = { _, c -> c.id }) { indice, canal ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ImagenCvc(canal.logo, ::imagenRemotaCanal, Modifier.size(36.dp))
                        // Left or Back on a channel returns focus to the active category and
                        // consumes the key.
                        BotonCvc(canal.numero + "  " + canal.nombre,
                            Modifier.width(300.dp).focusRequester(focosCanalesLive[indice]).onPreviewKeyEvent { e ->
                                (e.type == KeyEventType.KeyDown && (e.key == Key.DirectionLeft || e.key == Key.Back)).also { if (it) volverCategoria() }
                            },
                            activo = canal.id == canalPreview.value?.id,
                            onClick = PreviewCanalAction(canal, mac, deviceKey, nivelCanalesLiveActivo, canalSeleccionado, canalPreview, urlPreview,
                                canalReproduciendo, urlReproduccion, mensajeEstado, autorizandoReproduccion, listaId))
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                canalPreview.value?.let { TextoCvc(it.numero + "  " + it.nombre, tamano = 22) }
                // The preview video is composed only once a non-blank preview URL is set.
                if (urlPreview.value.isNotBlank()) VideoCvc(urlPreview.value, Modifier.width(280.dp).height(158.dp))
            }
        }
        TextoCvc(mensajeEstado.value)
    }
}

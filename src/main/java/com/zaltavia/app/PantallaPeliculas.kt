/*
 * Runs the movie screen: a side list of categories and a grid of covers, with search, parental
 * PIN, a resume question and a full-screen player, all driven by shared MutableState values.
 * Choosing a category goes through cargarCategoriaCvc, which fills the movie list and the status
 * message. Entering the grid and going back to the categories both move focus through shared
 * FocusRequester lists that are rebuilt whenever their list changes. PantallaPeliculas decides
 * which single screen to show, in this order: player, resume question, PIN, then the category and
 * grid layout.
 */
package com.zaltavia.app

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Entra en la cuadrícula por el elemento al que se vuelve, o por el primero.
internal fun entrarGridCvc(
    scope: CoroutineScope, ids: List<String>, retornoId: MutableState<String>, nivelActivo: MutableState<Boolean>,
    grid: LazyGridState, focos: List<FocusRequester>
) {
    // With no items there is nothing to focus, so the grid level stays inactive.
    if (ids.isEmpty()) return
    nivelActivo.value = true
    // indexOf gives -1 when the return id is blank or no longer in the list, so the value is
    // raised to 0 and focus lands on the first item; for ids [a, b, c] and return id "x", the
    // index is 0.
    val indice = ids.indexOf(retornoId.value).coerceAtLeast(0)
    // The requester may be null if the focus list is shorter than ids, so getOrNull keeps this
    // from throwing.
    scope.launch { enfocarEnGrid(grid, indice, focos.getOrNull(indice)) }
}

/**
 * Carga una categoría de películas o series. Una categoría de adultos con la sesión bloqueada solo
 * queda pendiente. CONTINUAR VIENDO y TOP 10 salen de sus propias llamadas (el top lleva "N. " delante
 * del nombre); la búsqueda usa la consulta escrita; cualquier otra, su contenido.
 */
internal fun <T> cargarCategoriaCvc(
    tipo: String, mac: String, deviceKey: String, listaId: Int, cargando: MutableState<Boolean>,
    adultosDesbloqueadosSesion: MutableState<Boolean>, categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    seleccionar: (CategoriaTvReal) -> Unit, items: MutableState<List<T>>, consulta: MutableState<String>,
    mensaje: MutableState<String>, continuar: MutableState<List<ItemContinuarCvc>>, categoria: CategoriaTvReal,
    deTop10: (Top10CvcItem) -> T, deContinuar: (ItemContinuarCvc) -> T,
    listar: (String, String, (List<T>?, String) -> Unit) -> Unit
) {
    // The category is only parked here and nothing else happens; the caller shows the PIN pad
    // while this state is non-null and calls this function again once the category is unlocked.
    if (esCategoriaAdultosCvc(categoria.nombre) && !adultosDesbloqueadosSesion.value) {
        categoriaParentalPendiente.value = categoria
        return
    }
    seleccionar(categoria)
    // Leaving the search category clears the typed query, so returning to search starts empty.
    if (categoria.id != ID_BUSCAR_CVC) consulta.value = ""
    else if (consulta.value.trim().length < 2) {
        items.value = emptyList()
        mensaje.value = "ESCRIBE AL MENOS 2 LETRAS"
        return
    }
    cargando.value = true
    mensaje.value = "CARGANDO..."
    // A null list means the request failed, so the error text is shown; an empty list shows SIN
    // CONTENIDO; a non-empty list clears the message. Loading is cleared on every path.
    val terminar = { lista: List<T>?, error: String ->
        cargando.value = false
        items.value = lista.orEmpty()
        mensaje.value = if (lista == null) error else if (lista.isEmpty()) "SIN CONTENIDO" else ""
    }
    // The two special ids are matched as literals, while search uses the shared ID_BUSCAR_CVC
    // constant.
    when (categoria.id) {
        "__cvc_continuar__" -> continuarCvc(mac, deviceKey, listaId, tipo) { lista ->
            continuar.value = lista
            // The raw items are also stored in continuar, so later code can read them next to the
            // converted list; because the list is never null here, the error text passed is never
            // shown.
            terminar(lista.map(deContinuar), "")
        }
        "__cvc_top10__" -> top10Cvc(mac, deviceKey, listaId, tipo) { r -> terminar(if (r.correcto) r.items.map(deTop10) else null, r.mensajeError) }
        // Search lists across all categories, with an empty category id and the trimmed query;
        // normal categories pass their id and an empty query.
        ID_BUSCAR_CVC -> listar("", consulta.value.trim(), terminar)
        else -> listar(categoria.id, "", terminar)
    }
}

/**
 * Focuses the movie to return to, or the first one, using the ids of the list as it is now.
 */
fun entrarPeliculas(
    scope: CoroutineScope,
    peliculas: MutableState<List<PeliculaVodReal>>,
    peliculaRetornoId: MutableState<String>,
    nivelPeliculasActivo: MutableState<Boolean>,
    gridStatePeliculas: LazyGridState,
    focusPeliculas: List<FocusRequester>
) = entrarGridCvc(scope, peliculas.value.map { it.id }, peliculaRetornoId, nivelPeliculasActivo, gridStatePeliculas, focusPeliculas)

/**
 * Sends focus back to the selected category in the side list, or to the search field, using the
 * current category list.
 */
fun volverCategoriaActivaPeliculas(
    scope: CoroutineScope,
    categorias: MutableState<List<CategoriaTvReal>>,
    categoriaSeleccionada: MutableState<CategoriaTvReal>,
    listaCategoriasPeliculasState: LazyListState,
    focusCategoriasPeliculas: List<FocusRequester>,
    focoBuscarPeliculas: FocusRequester,
    nivelPeliculasActivo: MutableState<Boolean>
) = volverCategoriaCvc(scope, categoriaSeleccionada.value, categorias.value, listaCategoriasPeliculasState, focusCategoriasPeliculas, focoBuscarPeliculas, nivelPeliculasActivo)

/**
 * Binds the generic loader to movies: type "movie", the movie list and its state, and the two
 * converters that turn top-10 and continue-watching items into PeliculaVodReal.
 */
fun cargarPeliculas(
    macDispositivo: String,
    deviceKey: String,
    listaId: MutableState<Int>,
    cargandoPeliculas: MutableState<Boolean>,
    adultosDesbloqueadosSesion: MutableState<Boolean>,
    categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    categoriaSeleccionada: MutableState<CategoriaTvReal>,
    peliculas: MutableState<List<PeliculaVodReal>>,
    consultaPeliculas: MutableState<String>,
    mensajeEstado: MutableState<String>,
    continuarPeliculas: MutableState<List<ItemContinuarCvc>>,
    categoria: CategoriaTvReal
) = cargarCategoriaCvc(
    "movie", macDispositivo, deviceKey, listaId.value, cargandoPeliculas, adultosDesbloqueadosSesion, categoriaParentalPendiente,
    { categoriaSeleccionada.value = it }, peliculas, consultaPeliculas, mensajeEstado, continuarPeliculas, categoria,
    { PeliculaVodReal(it.contenidoId, "${it.posicion}. ${it.titulo}", it.portada, it.rating, it.extension, 0L) },
    { PeliculaVodReal(it.contenidoId, it.titulo, it.portada, "", it.extension, 0L) }
) { categoriaId, consulta, terminar ->
    peliculasCvc(macDispositivo, deviceKey, listaId.value, categoriaId, consulta) { r -> terminar(if (r.correcto) r.peliculas else null, r.mensajeError) }
}

// Las pistas de audio del reproductor, con cuál suena y cuáles puede decodificar.
fun opcionesAudioCvc(pistas: Tracks): List<OpcionAudioCvc> =
    pistas.groups.withIndex().filter { it.value.type == C.TRACK_TYPE_AUDIO }.flatMap { (g, grupo) ->
        (0 until grupo.length).map { p ->
            val formato = grupo.getTrackFormat(p)
            // The name falls back from the format label to the upper-cased language, then to a
            // 1-based number: a track with neither at position 0 is "PISTA 1". The group index g
            // counts all track groups, not only audio ones, so it can index pistas.groups
            // directly.
            OpcionAudioCvc(g, p, formato.label ?: formato.language?.uppercase() ?: "PISTA ${p + 1}", grupo.isTrackSelected(p), grupo.isTrackSupported(p))
        }
    }

/**
 * The option's indices are only valid for the same Tracks it was built from, so the caller passes
 * the latest pistas.
 */
fun seleccionarAudioCvc(jugador: Player, pistas: Tracks, opcion: OpcionAudioCvc) {
    // setOverrideForType replaces any earlier override of the audio type, so only the chosen track
    // is forced.
    val grupo = pistas.groups[opcion.grupoIndice].mediaTrackGroup
    jugador.trackSelectionParameters = jugador.trackSelectionParameters.buildUpon()
        .setOverrideForType(TrackSelectionOverride(grupo, opcion.pistaIndice)).build()
}

// Reproductor de películas y episodios: vídeo desde inicioMs, IDIOMA con las pistas de audio y las acciones que se añadan.
@Composable
fun ReproductorVodCvc(titulo: String, url: String, inicioMs: Long, cerrar: () -> Unit, acciones: @Composable () -> Unit = {}) {
    // Stays null until VideoCvc hands over its player, and the language buttons do nothing until
    // then.
    val jugador = remember { mutableStateOf<Player?>(null) }
    val pistas = remember { mutableStateOf(Tracks.EMPTY) }
    // Recomputed on every composition from the latest Tracks, so the labels and markers follow
    // each track change.
    val opciones = opcionesAudioCvc(pistas.value)
    val mostrarIdiomas = remember { mutableStateOf(false) }
    val focoIdioma = remember { FocusRequester() }
    // Keyed on the option count, so a new track list with a different size gets a fresh requester
    // for each button.
    val focosAudio = remember(opciones.size) { List(opciones.size) { FocusRequester() } }
    val decor = (LocalContext.current as? Activity)?.window?.decorView
    DisposableEffect(Unit) {
        // The current flags are saved before switching to full screen and passed to
        // UiVisibilityRestoreEffect as the dispose result.
        val previos = decor?.systemUiVisibility ?: 0
        decor?.systemUiVisibility = PANTALLA_COMPLETA_CVC
        UiVisibilityRestoreEffect(decor, previos)
    }
    // Back first closes the language list; only when it is closed does Back leave the player.
    BackHandler { if (mostrarIdiomas.value) mostrarIdiomas.value = false else cerrar() }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        VideoCvc(url, Modifier.fillMaxSize(), inicioMs) { p ->
            jugador.value = p
            // Each track change is written into pistas, which recomposes the screen and rebuilds
            // the audio options.
            p.addListener(object : Player.Listener {
                override fun onTracksChanged(tracks: Tracks) { pistas.value = tracks }
            })
        }
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            TextoCvc(titulo, tamano = 24)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BotonCvc("IDIOMA", Modifier.focusRequester(focoIdioma)) { mostrarIdiomas.value = true }
                acciones()
            }
            // Buttons are built only while the list is open, so their FocusRequesters are attached
            // only then.
            if (mostrarIdiomas.value) Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (opciones.isEmpty()) TextoCvc("SIN PISTAS DE AUDIO")
                opciones.forEachIndexed { i, opcion ->
                    BotonCvc(opcion.nombre + (if (opcion.seleccionada) " (ACTUAL)" else "") + (if (opcion.compatible) "" else " (NO COMPATIBLE)"),
                        Modifier.focusRequester(focosAudio[i]).onKeyEvent(IdiomaKeyHandler(focosAudio, i, this))) {
                        // After a choice, the list closes, and the effect below moves focus back
                        // to IDIOMA.
                        jugador.value?.let { seleccionarAudioCvc(it, pistas.value, opcion) }
                        mostrarIdiomas.value = false
                    }
                }
                // Runs each time the list enters composition, so opening it always focuses the
                // first option; runCatching absorbs the failure when there are no options.
                LaunchedEffect(Unit) { runCatching { focosAudio.firstOrNull()?.requestFocus() } }
            }
        }
    }
    // Keyed on the open flag and the url: it focuses IDIOMA at start, after the list closes and
    // when a new url plays.
    LaunchedEffect(mostrarIdiomas.value, url) { if (!mostrarIdiomas.value) runCatching { focoIdioma.requestFocus() } }
}

// Una portada con su título en la cuadrícula: las flechas van a su manejador y Atrás vuelve a las categorías.
@Composable
fun ItemGridCvc(titulo: String, portada: String, foco: FocusRequester, navegar: (Key) -> Boolean, volver: () -> Unit, onClick: () -> Unit) =
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The cover is 140 by 80 dp and goes through imagenRemotaVod.
        ImagenCvc(portada, ::imagenRemotaVod, Modifier.width(140.dp).height(80.dp))
        // The preview handler sees keys before the button, and it only reacts to KeyDown so each
        // press counts once.
        BotonCvc(titulo, Modifier.focusRequester(foco).onPreviewKeyEvent { e ->
            e.type == KeyEventType.KeyDown && when (e.key) {
                // Back is always consumed here, so it never reaches an outer BackHandler while a
                // grid item has focus.
                Key.Back -> true.also { volver() }
                // An arrow is consumed only when navegar returns true; otherwise default focus
                // movement handles it.
                Key.DirectionUp, Key.DirectionDown, Key.DirectionLeft, Key.DirectionRight -> navegar(e.key)
                else -> false
            }
        }, onClick = onClick)
    }

// Hay progreso guardado: CONTINUAR desde él o DESDE EL INICIO; Atrás no abre nada.
@Composable
fun PreguntaContinuarCvc(titulo: String, progreso: ProgresoCvc, alElegir: (Long?) -> Unit) {
    // Focus goes to CONTINUAR by default.
    val foco = remember { FocusRequester() }
    // Back reports null, which the caller treats as opening nothing.
    BackHandler { alElegir(null) }
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(48.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextoCvc(titulo, tamano = 24)
        // Integer division by 60000 gives whole minutes: 125000 ms of 5400000 ms reads "MINUTO 2
        // DE 90".
        TextoCvc("VISTO HASTA EL MINUTO ${progreso.posicionMs / 60000} DE ${progreso.duracionMs / 60000}")
        BotonCvc("CONTINUAR", Modifier.focusRequester(foco)) { alElegir(progreso.posicionMs) }
        // 0L starts from the beginning, which the caller tells apart from null, the choice to
        // cancel.
        BotonCvc("DESDE EL INICIO") { alElegir(0L) }
    }
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
}

/**
 * Holds the state of the movie screen, with a single layout shown per composition.
 */
@Composable
fun PantallaPeliculas(mac: String, deviceKey: String, listaId: MutableState<Int>, adultosDesbloqueadosSesion: MutableState<Boolean>) {
    // The column count is shared by the grid layout and the key navigation that works out the item
    // above or below.
    val columnasPeliculas = 4
    val buscar = remember { CategoriaTvReal(ID_BUSCAR_CVC, "BUSCAR") }
    val scopePeliculas = rememberCoroutineScope()
    // A second scope is used for focus moves, apart from scopePeliculas, which goes to the
    // per-item navigation together with this one.
    val scopeNavegacionPeliculas = rememberCoroutineScope()
    // The first three entries are fixed local categories; the loaded ones are added after them.
    val categorias = remember { mutableStateOf(listOf(buscar, CategoriaTvReal("__cvc_continuar__", "CONTINUAR VIENDO"), CategoriaTvReal("__cvc_top10__", "TOP 10"))) }
    val categoriaSeleccionada = remember { mutableStateOf(buscar) }
    val categoriaParentalPendiente = remember { mutableStateOf<CategoriaTvReal?>(null) }
    val consultaPeliculas = remember { mutableStateOf("") }
    val focoBuscarActivo = remember { mutableStateOf(false) }
    val peliculas = remember { mutableStateOf<List<PeliculaVodReal>>(emptyList()) }
    val continuarPeliculas = remember { mutableStateOf<List<ItemContinuarCvc>>(emptyList()) }
    val cargandoPeliculas = remember { mutableStateOf(false) }
    // Shared status line: loading, errors, empty results, and the short-query hint.
    val mensajeEstado = remember { mutableStateOf("ELIGE UNA CATEGORIA") }
    // Id of the movie to focus when coming back from the player or the resume question; blank
    // means no return is pending.
    val peliculaRetornoId = remember { mutableStateOf("") }
    val nivelPeliculasActivo = remember { mutableStateOf(false) }
    val autorizando = remember { mutableStateOf(false) }
    val peliculaPendiente = remember { mutableStateOf<PeliculaVodReal?>(null) }
    val progresoPendiente = remember { mutableStateOf<ProgresoCvc?>(null) }
    // Start position given to the player.
    val progresoInicioMs = remember { mutableStateOf(0L) }
    val peliculaReproduciendo = remember { mutableStateOf<PeliculaVodReal?>(null) }
    val urlReproduccion = remember { mutableStateOf<String?>(null) }
    val listaCategoriasPeliculasState = rememberLazyListState()
    val gridStatePeliculas = rememberLazyGridState()
    val focoBuscarPeliculas = remember { FocusRequester() }
    // Las listas perezosas muestran lo leído en esta composición, igual que sus focos.
    val categoriasVista = categorias.value
    val peliculasVista = peliculas.value
    val focusCategoriasPeliculas = remember(categoriasVista) { List(categoriasVista.size) { FocusRequester() } }
    val focusPeliculas = remember(peliculasVista) { List(peliculasVista.size) { FocusRequester() } }
    val volverTrasPin = remember { mutableStateOf(false) }
    // Built each composition, so it always uses the latest requesters.
    val volverCategoria = VolverCategoriaPeliculas(scopeNavegacionPeliculas, categorias, categoriaSeleccionada, listaCategoriasPeliculasState,
        focusCategoriasPeliculas, focoBuscarPeliculas, nivelPeliculasActivo)
    // Starts playback of a movie at the given position.
    val abrirDesde = { pelicula: PeliculaVodReal, posicion: Long ->
        abrir(pelicula, mac, deviceKey, autorizando, progresoInicioMs, mensajeEstado, listaId, peliculaReproduciendo, urlReproduccion, posicion)
    }

    // Runs again when listaId changes; take(3) keeps the three fixed entries and replaces only the
    // loaded ones.
    LaunchedEffect(listaId.value) {
        categoriasCvc(mac, deviceKey, listaId.value, "movie") { r ->
            if (r.correcto) categorias.value = categorias.value.take(3) + r.categorias else mensajeEstado.value = r.mensajeError
        }
    }
    // Every edit of the query reloads results, but only while search is the selected category; an
    // empty query does nothing.
    LaunchedEffect(consultaPeliculas.value) {
        if (categoriaSeleccionada.value.id == ID_BUSCAR_CVC && consultaPeliculas.value.isNotEmpty()) {
            cargarPeliculas(mac, deviceKey, listaId, cargandoPeliculas, adultosDesbloqueadosSesion, categoriaParentalPendiente, categoriaSeleccionada,
                peliculas, consultaPeliculas, mensajeEstado, continuarPeliculas, buscar)
        }
    }

    val reproduciendo = peliculaReproduciendo.value
    val url = urlReproduccion.value
    // Playback needs both the movie and its url; when either is null the rest of the screen is
    // shown.
    if (reproduciendo != null && url != null) {
        // Closing clears both values, so the next composition falls through to the grid.
        ReproductorVodCvc(reproduciendo.nombre, url, progresoInicioMs.value, { peliculaReproduciendo.value = null; urlReproduccion.value = null })
        return
    }
    val pendiente = peliculaPendiente.value
    val progreso = progresoPendiente.value
    // The resume question only shows once both the movie and its saved progress are set.
    if (pendiente != null && progreso != null) {
        PreguntaContinuarCvc(pendiente.nombre, progreso) { posicion ->
            peliculaPendiente.value = null
            progresoPendiente.value = null
            // A null position, from Back, clears the question without opening the movie.
            posicion?.let { abrirDesde(pendiente, it) }
        }
        return
    }
    // The PIN pad takes the whole screen while a locked category is pending.
    if (categoriaParentalPendiente.value != null) {
        PadPinCvc(mac, deviceKey, listaId.value, adultosDesbloqueadosSesion, categoriaParentalPendiente) { desbloqueada ->
            desbloqueada?.let {
                cargarPeliculas(mac, deviceKey, listaId, cargandoPeliculas, adultosDesbloqueadosSesion, categoriaParentalPendiente, categoriaSeleccionada,
                    peliculas, consultaPeliculas, mensajeEstado, continuarPeliculas, it)
            }
            // Read by the effect just below on the next composition of the main layout.
            volverTrasPin.value = true
        }
        return
    }
    // De vuelta del PIN, el foco vuelve a la categoría activa cuando su lista ya está compuesta.
    if (volverTrasPin.value) LaunchedEffect(Unit) { withFrameNanos { }; volverCategoria(); volverTrasPin.value = false }
    // De vuelta del reproductor o de la pregunta, el foco vuelve a la película.
    LaunchedEffect(Unit) { if (peliculaRetornoId.value.isNotBlank()) entrarPeliculas(scopeNavegacionPeliculas, peliculas, peliculaRetornoId, nivelPeliculasActivo, gridStatePeliculas, focusPeliculas) }
    // The main layout: categories and grid in a row filling the free height, with the status line
    // below.
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(24.dp)) {
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The search field and the buttons are keyed by category id, so reloading the list
            // keeps each item's state tied to its category.
            LazyColumn(Modifier.width(240.dp), listaCategoriasPeliculasState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(categoriasVista, key = { _, c -> c.id }) { indice, categoria ->
                    if (categoria.id == ID_BUSCAR_CVC) {
                        TextoCvc("BUSCAR", color = if (focoBuscarActivo.value) FOCO_CVC else Color.White)
                        // The field has two onFocusChanged handlers: one only colors the BUSCAR
                        // label, the other receives the search category and the movie, loading and
                        // message state.
                        CampoCvc(consultaPeliculas.value, ConsultaPeliculasChange(categoria, consultaPeliculas, categoriaSeleccionada),
                            Modifier.width(240.dp).focusRequester(focoBuscarPeliculas)
                                .onFocusChanged(FocoPeliculasCambio(focoBuscarActivo))
                                .onFocusChanged(PeliculasBusquedaFocusHandler(categoria, categoriaSeleccionada, peliculas, cargandoPeliculas, mensajeEstado))
                                .onPreviewKeyEvent(PeliculasEntradaKeyHandler(focusPeliculas, scopeNavegacionPeliculas, peliculas, peliculaRetornoId, nivelPeliculasActivo, gridStatePeliculas)))
                    } else {
                        BotonCvc(categoria.nombre,
                            Modifier.width(240.dp).focusRequester(focusCategoriasPeliculas[indice]).onPreviewKeyEvent(
                                TeclaCargarPeliculas(focusPeliculas, categoria, scopeNavegacionPeliculas, peliculas, peliculaRetornoId, nivelPeliculasActivo,
                                    gridStatePeliculas, mac, deviceKey, listaId, cargandoPeliculas, adultosDesbloqueadosSesion, categoriaParentalPendiente,
                                    categoriaSeleccionada, consultaPeliculas, mensajeEstado, continuarPeliculas)),
                            activo = categoria.id == categoriaSeleccionada.value.id,
                            onClick = RecargarPeliculas(categoria, mac, deviceKey, listaId, cargandoPeliculas, adultosDesbloqueadosSesion,
                                categoriaParentalPendiente, categoriaSeleccionada, peliculas, consultaPeliculas, mensajeEstado, continuarPeliculas))
                        // Index 1 is CONTINUAR VIENDO, the first button after the search field; it
                        // gets first focus only when no movie return is pending.
                        if (indice == 1 && peliculaRetornoId.value.isBlank()) LaunchedEffect(Unit) { runCatching { focusCategoriasPeliculas[1].requestFocus() } }
                    }
                }
            }
            // Four fixed columns; the same value goes to NavegacionTeclasPeliculas for moves
            // between rows.
            LazyVerticalGrid(GridCells.Fixed(columnasPeliculas), Modifier.weight(1f), gridStatePeliculas,
                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The key includes the position, so duplicate ids in the results still give unique
                // keys, which the lazy grid requires.
                itemsIndexed(peliculasVista, key = { i, p -> "$i-${p.id}" }) { indice, pelicula ->
                    val navegacion = NavegacionTeclasPeliculas(indice, columnasPeliculas, scopePeliculas, scopeNavegacionPeliculas, categorias,
                        categoriaSeleccionada, listaCategoriasPeliculasState, focusCategoriasPeliculas, focoBuscarPeliculas, nivelPeliculasActivo,
                        peliculas, gridStatePeliculas, focusPeliculas)
                    // The label is the title, two spaces and the rating; Back on any item runs
                    // volverCategoria.
                    ItemGridCvc(pelicula.nombre + "  " + pelicula.rating, pelicula.portada, focusPeliculas[indice], navegacion, volverCategoria,
                        AbrirPeliculaAccion(pelicula, mac, deviceKey, nivelPeliculasActivo, peliculaRetornoId, autorizando, categoriaSeleccionada,
                            continuarPeliculas, peliculaPendiente, progresoPendiente, progresoInicioMs, mensajeEstado, listaId, peliculaReproduciendo, urlReproduccion))
                }
            }
        }
        TextoCvc(mensajeEstado.value)
    }
}

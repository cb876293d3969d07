/*
 * Runs the series screen: fixed entries and server categories on the left, a four-column grid of
 * series on the right, and full-screen layers that replace the grid for the player, the resume
 * prompt, the series detail and the PIN pad. Every piece of state lives in remembered MutableState
 * holders that the helpers below take as parameters and write into, and each network callback
 * triggers recomposition through those writes. Choosing an episode runs in a fixed order: progress
 * is queried, a resume prompt may appear, the episode is authorized and then played. Focus moves
 * on key events through coroutines that scroll a lazy list or grid before requesting focus.
 */
package com.zaltavia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Passes two mappers and a fetch to cargarCategoriaCvc. The first mapper prefixes the position and
 * keeps the rating, so position 3 titled "X" becomes "3. X". The second keeps only id, title and
 * cover. The fetch calls seriesCvc and hands the finisher null with the error text whenever the
 * result is not correct. listaId is read at call time, so a changed list takes effect on the next
 * load.
 */
fun cargarSeries(
    mac: String,
    key: String,
    listaId: MutableState<Int>,
    cargandoSeries: MutableState<Boolean>,
    adultosDesbloqueadosSesion: MutableState<Boolean>,
    categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    categoria: MutableState<CategoriaTvReal?>,
    series: MutableState<List<SerieReal>>,
    consultaSeries: MutableState<String>,
    mensaje: MutableState<String>,
    continuarSeries: MutableState<List<ItemContinuarCvc>>,
    cat: CategoriaTvReal
) = cargarCategoriaCvc(
    "series", mac, key, listaId.value, cargandoSeries, adultosDesbloqueadosSesion, categoriaParentalPendiente,
    { categoria.value = it }, series, consultaSeries, mensaje, continuarSeries, cat,
    { SerieReal(it.contenidoId, "${it.posicion}. ${it.titulo}", it.portada, "", "", "", "", "", it.rating, "", 0L) },
    { SerieReal(it.contenidoId, it.titulo, it.portada, "", "", "", "", "", "", "", 0L) }
) { categoriaId, consulta, terminar ->
    seriesCvc(mac, key, listaId.value, categoriaId, consulta) { r -> terminar(if (r.correcto) r.series else null, r.mensajeError) }
}

/**
 * The grid helper receives only the series ids, so it can match the saved return id against the
 * current list by id.
 */
fun entrarSeries(
    scopeNavegacionSeries: CoroutineScope,
    series: MutableState<List<SerieReal>>,
    serieRetornoId: MutableState<String>,
    nivelSeriesActivo: MutableState<Boolean>,
    gridStateSeries: LazyGridState,
    focusSeries: List<FocusRequester>
) = entrarGridCvc(scopeNavegacionSeries, series.value.map { it.id }, serieRetornoId, nivelSeriesActivo, gridStateSeries, focusSeries)

/**
 * Unwraps the current category and category list and delegates. The category level stops being
 * active and focus returns to the selected row, or to the search field when nothing is selected.
 */
fun volverCategoriaActivaSeries(
    scopeNavegacionSeries: CoroutineScope,
    categorias: MutableState<List<CategoriaTvReal>>,
    categoria: MutableState<CategoriaTvReal?>,
    listaCategoriasSeriesState: LazyListState,
    focusCategoriasSeries: List<FocusRequester>,
    focoBuscarSeries: FocusRequester,
    nivelSeriesActivo: MutableState<Boolean>
) = volverCategoriaCvc(scopeNavegacionSeries, categoria.value, categorias.value, listaCategoriasSeriesState, focusCategoriasSeries, focoBuscarSeries, nivelSeriesActivo)

/**
 * Moving up can reach index 0, which is the search field rather than a row, so the target
 * requester is resolved through focoCategoriaCvc.
 */
suspend fun scrollCategoriaUp(
    listState: LazyListState, destino: Int, focusCategorias: List<FocusRequester>,
    categorias: MutableState<List<CategoriaTvReal>>, focoBuscar: FocusRequester
) = enfocarEnLista(listState, destino, focoCategoriaCvc(categorias.value, destino, focusCategorias, focoBuscar))

/**
 * Moving down never lands on the search entry because it is always first, so the row requester is
 * used directly; an index past the end gives null and only scrolls.
 */
suspend fun scrollCategoriaDown(listState: LazyListState, destino: Int, focusCategorias: List<FocusRequester>) =
    enfocarEnLista(listState, destino, focusCategorias.getOrNull(destino))

// Abre el detalle: temporadas con sus episodios y el porcentaje visto de cada episodio.
fun abrirDetalle(
    mac: String,
    key: String,
    cargandoDetalle: MutableState<Boolean>,
    serieDetalle: MutableState<SerieReal?>,
    temporadas: MutableState<List<TemporadaSerieReal>>,
    progresoEpisodiosSerie: MutableState<Map<String, Int>>,
    mensaje: MutableState<String>,
    listaId: MutableState<Int>,
    serie: SerieReal
) {
    // Seasons and progress are cleared before the request, so the previous series never shows
    // under the new header.
    serieDetalle.value = serie
    temporadas.value = emptyList()
    progresoEpisodiosSerie.value = emptyMap()
    // Setting this flag before the request also keeps the LaunchedEffect on serieDetalle from
    // starting a second load of the same series.
    cargandoDetalle.value = true
    serieInfoCvc(mac, key, listaId.value, serie.id) { r ->
        cargandoDetalle.value = false
        if (r.correcto) temporadas.value = r.temporadas else mensaje.value = r.mensajeError
    }
    // Runs independently of the season request and may finish first. Only items of this series are
    // kept, mapped from episode id to percentage watched.
    continuarCvc(mac, key, listaId.value, "series") { items ->
        progresoEpisodiosSerie.value = items.filter { it.contenidoId == serie.id }.associate { it.episodioId to it.porcentaje }
    }
}

// Autoriza un episodio y lo pone en el reproductor desde posicion.
internal fun reproducirEpisodioCvc(
    episodio: EpisodioSerieReal, mac: String, key: String, listaId: Int, autorizando: MutableState<Boolean>,
    episodioReproduciendo: MutableState<EpisodioSerieReal?>, urlReproduccion: MutableState<String?>,
    progresoInicioMs: MutableState<Long>, mensaje: MutableState<String>, posicion: Long
) {
    // Stays true until the authorization callback fires; the detail click handler reads it to
    // ignore repeated presses.
    autorizando.value = true
    mensaje.value = "ABRIENDO " + episodio.titulo
    autorizarReproduccionEpisodio(mac, key, listaId, episodio) { resultado ->
        autorizando.value = false
        // alAutorizarEpisodio resets the start position to 0 on success, so the resume position
        // has to be written after it; swapping these two lines would always play from the start.
        alAutorizarEpisodio(episodio, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje, resultado)
        if (resultado.correcto) progresoInicioMs.value = posicion
    }
}

// Volvió el progreso guardado de un episodio: con progreso se ofrece continuar; si no, se reproduce desde 0.
fun alVolverProgresoEpisodio(
    serie: SerieReal, episodio: EpisodioSerieReal, mac: String, key: String,
    listaId: MutableState<Int>, autorizando: MutableState<Boolean>, seriePendiente: MutableState<SerieReal?>,
    episodioPendiente: MutableState<EpisodioSerieReal?>, progresoPendienteSerie: MutableState<ProgresoCvc?>,
    episodioReproduciendo: MutableState<EpisodioSerieReal?>, urlReproduccion: MutableState<String?>,
    progresoInicioMs: MutableState<Long>, mensaje: MutableState<String>, progreso: ProgresoCvc
) {
    // Clears the flag set by the detail click handler; reproducirEpisodioCvc sets it again if
    // playback starts at once.
    autorizando.value = false
    // All three pending fields are set together, and that set is what shows the resume prompt.
    // Progress marked present but at 0 ms plays from the start instead.
    if (progreso.tieneProgreso && progreso.posicionMs > 0L) {
        seriePendiente.value = serie
        episodioPendiente.value = episodio
        progresoPendienteSerie.value = progreso
    } else {
        reproducirEpisodioCvc(episodio, mac, key, listaId.value, autorizando, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje, 0L)
    }
}

// El reproductor pidió otro episodio y volvió su autorización: se reproduce desde el inicio, o se muestra el error.
fun alAutorizarEpisodio(
    episodio: EpisodioSerieReal, episodioReproduciendo: MutableState<EpisodioSerieReal?>, urlReproduccion: MutableState<String?>,
    progresoInicioMs: MutableState<Long>, mensaje: MutableState<String>, resultado: ResultadoReproduccion
) {
    // Setting both the episode and the URL switches PantallaSeries to the player branch on the
    // next composition.
    if (resultado.correcto) {
        progresoInicioMs.value = 0L
        episodioReproduciendo.value = episodio
        urlReproduccion.value = resultado.url
        mensaje.value = "REPRODUCIENDO " + episodio.titulo
    } else {
        // A blank error message falls back to a fixed text, so the user always sees something.
        mensaje.value = resultado.mensajeError.ifBlank { "NO SE PUDO REPRODUCIR" }
    }
}

@Composable
fun PantallaSeries(mac: String, key: String, listaId: MutableState<Int>, adultosDesbloqueadosSesion: MutableState<Boolean>) {
    // Used both as the grid's column count and by the grid key handler, so it gets its neighbours
    // right; both must stay equal.
    val columnasSeries = 4
    val buscar = remember { CategoriaTvReal(ID_BUSCAR_CVC, "BUSCAR") }
    val scopeSeries = rememberCoroutineScope()
    val scopeNavegacionSeries = rememberCoroutineScope()
    // The first three entries are local; every reload keeps them through take(3), and index 1
    // (continue watching) gets the initial focus.
    val categorias = remember { mutableStateOf(listOf(buscar, CategoriaTvReal("__cvc_continuar__", "CONTINUAR VIENDO"), CategoriaTvReal("__cvc_top10__", "TOP 10"))) }
    val categoria = remember { mutableStateOf<CategoriaTvReal?>(null) }
    val categoriaParentalPendiente = remember { mutableStateOf<CategoriaTvReal?>(null) }
    val consultaSeries = remember { mutableStateOf("") }
    val series = remember { mutableStateOf<List<SerieReal>>(emptyList()) }
    val continuarSeries = remember { mutableStateOf<List<ItemContinuarCvc>>(emptyList()) }
    val cargandoSeries = remember { mutableStateOf(false) }
    val mensaje = remember { mutableStateOf("ELIGE UNA CATEGORIA") }
    val serieRetornoId = remember { mutableStateOf("") }
    val nivelSeriesActivo = remember { mutableStateOf(false) }
    val serieDetalle = remember { mutableStateOf<SerieReal?>(null) }
    val cargandoDetalle = remember { mutableStateOf(false) }
    val temporadas = remember { mutableStateOf<List<TemporadaSerieReal>>(emptyList()) }
    val progresoEpisodiosSerie = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val autorizando = remember { mutableStateOf(false) }
    val seriePendiente = remember { mutableStateOf<SerieReal?>(null) }
    val episodioPendiente = remember { mutableStateOf<EpisodioSerieReal?>(null) }
    val progresoPendienteSerie = remember { mutableStateOf<ProgresoCvc?>(null) }
    val episodioReproduciendo = remember { mutableStateOf<EpisodioSerieReal?>(null) }
    val urlReproduccion = remember { mutableStateOf<String?>(null) }
    val progresoInicioMs = remember { mutableStateOf(0L) }
    val listaCategoriasSeriesState = rememberLazyListState()
    val gridStateSeries = rememberLazyGridState()
    val focoBuscarSeries = remember { FocusRequester() }
    // Las listas perezosas muestran lo leído en esta composición, igual que sus focos.
    val categoriasVista = categorias.value
    val seriesVista = series.value
    val focusCategoriasSeries = remember(categoriasVista) { List(categoriasVista.size) { FocusRequester() } }
    val focusSeries = remember(seriesVista) { List(seriesVista.size) { FocusRequester() } }
    val volverTrasPin = remember { mutableStateOf(false) }
    // Built from this composition's focus list, so it targets the current rows.
    val volverCategoria = SeriesCategoryBackAction(scopeNavegacionSeries, categorias, categoria, listaCategoriasSeriesState, focusCategoriasSeries, focoBuscarSeries, nivelSeriesActivo)

    // Restarts whenever the list id changes; the server categories replace everything after the
    // three fixed entries.
    LaunchedEffect(listaId.value) {
        categoriasCvc(mac, key, listaId.value, "series") { r ->
            if (r.correcto) categorias.value = categorias.value.take(3) + r.categorias else mensaje.value = r.mensajeError
        }
    }

    // Una serie que llega al detalle sin sus temporadas (CONTINUAR VIENDO) las carga.
    LaunchedEffect(serieDetalle.value) {
        val serie = serieDetalle.value
        // Only loads when no seasons are present and no load is running, so a detail opened
        // through abrirDetalle is not fetched twice.
        if (serie != null && temporadas.value.isEmpty() && !cargandoDetalle.value)
            abrirDetalle(mac, key, cargandoDetalle, serieDetalle, temporadas, progresoEpisodiosSerie, mensaje, listaId, serie)
    }

    val episodio = episodioReproduciendo.value
    val url = urlReproduccion.value
    // The layers are checked in priority order: player, resume prompt, detail, PIN, main screen.
    // Each one returns early, so only one is composed at a time.
    if (episodio != null && url != null) {
        // Por id: el episodio de CONTINUAR VIENDO solo trae id, título, extensión y portada.
        val siguiente = temporadas.value.firstOrNull { t -> t.episodios.any { it.id == episodio.id } }?.episodios
            ?.let { l -> l.getOrNull(l.indexOfFirst { it.id == episodio.id } + 1) }
        // Closing clears both the episode and the URL. The next composition then falls through to
        // the detail, which still holds its seasons.
        ReproductorVodCvc(episodio.titulo, url, progresoInicioMs.value, { episodioReproduciendo.value = null; urlReproduccion.value = null }) {
            // The next episode is the one after the current id in the same season: with episodes
            // [a, b, c], playing b gives c. On the last episode getOrNull yields null and no
            // button is shown.
            if (siguiente != null) BotonCvc("SIGUIENTE EPISODIO") {
                autorizarReproduccionEpisodio(mac, key, listaId.value, siguiente,
                    CambiarEpisodioDesdePlayerLambda(siguiente, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje))
            }
        }
        // Ends composition here so the grid and its effects are not composed behind the player.
        return
    }
    val pendiente = seriePendiente.value
    val episodioGuardado = episodioPendiente.value
    val progreso = progresoPendienteSerie.value
    if (pendiente != null && episodioGuardado != null && progreso != null) {
        // All pending fields are cleared first. A null position means the prompt was dismissed and
        // nothing plays; otherwise playback starts at the chosen position.
        PreguntaContinuarCvc(pendiente.nombre + " - " + episodioGuardado.titulo, progreso) { posicion ->
            seriePendiente.value = null
            episodioPendiente.value = null
            progresoPendienteSerie.value = null
            posicion?.let { reproducirEpisodioCvc(episodioGuardado, mac, key, listaId.value, autorizando, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje, it) }
        }
        return
    }
    val detalle = serieDetalle.value
    if (detalle != null) {
        PantallaDetalleSerie(detalle, temporadas.value, cargandoDetalle.value, progresoEpisodiosSerie.value, mensaje.value, { ep ->
            if (!autorizando.value) {
                autorizando.value = true
                consultarProgresoCvc(mac, key, listaId.value, "series", ep.id, PantallaSeriesLambda(detalle, ep, mac, key, listaId, autorizando,
                    seriePendiente, episodioPendiente, progresoPendienteSerie, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje))
            }
        }) { serieDetalle.value = null; temporadas.value = emptyList() }
        // The detail's back action clears the series and its seasons, which returns to the grid on
        // the next composition.
        return
    }
    // While a protected category is pending, the PIN pad replaces the screen. If it comes back
    // unlocked, that category is loaded, and either way the flag below is raised to restore focus.
    if (categoriaParentalPendiente.value != null) {
        PadPinCvc(mac, key, listaId.value, adultosDesbloqueadosSesion, categoriaParentalPendiente) { desbloqueada ->
            desbloqueada?.let { SeriesReloadAction(it, mac, key, listaId, cargandoSeries, adultosDesbloqueadosSesion, categoriaParentalPendiente, categoria, series, consultaSeries, mensaje, continuarSeries)() }
            volverTrasPin.value = true
        }
        return
    }
    // De vuelta del PIN, el foco vuelve a la categoría activa cuando su lista ya está compuesta.
    if (volverTrasPin.value) LaunchedEffect(Unit) { withFrameNanos { }; volverCategoria(); volverTrasPin.value = false }
    // De vuelta del detalle, el foco vuelve a la serie.
    LaunchedEffect(Unit) { if (serieRetornoId.value.isNotBlank()) entrarSeries(scopeNavegacionSeries, series, serieRetornoId, nivelSeriesActivo, gridStateSeries, focusSeries) }
    // From here the screen is the main category and grid layout, reached only when no layer above
    // returned.
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(24.dp)) {
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            LazyColumn(Modifier.width(240.dp), listaCategoriasSeriesState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                itemsIndexed(categoriasVista, key = { _, c -> c.id }) { indice, cat ->
                    val teclas = SeriesCategoryKeyHandler(indice, scopeNavegacionSeries, focusSeries, cat, listaCategoriasSeriesState, focusCategoriasSeries,
                        categorias, focoBuscarSeries, series, serieRetornoId, nivelSeriesActivo, gridStateSeries, mac, key, listaId, cargandoSeries,
                        adultosDesbloqueadosSesion, categoriaParentalPendiente, categoria, consultaSeries, mensaje, continuarSeries)
                    val recargar = SeriesReloadAction(cat, mac, key, listaId, cargandoSeries, adultosDesbloqueadosSesion, categoriaParentalPendiente, categoria,
                        series, consultaSeries, mensaje, continuarSeries)
                    // The search entry is an editable field, not a button. Every edit stores the
                    // query and reloads at once.
                    if (cat.id == ID_BUSCAR_CVC) {
                        CampoCvc(consultaSeries.value, { consultaSeries.value = it; recargar() },
                            Modifier.width(240.dp).focusRequester(focoBuscarSeries).onPreviewKeyEvent(teclas))
                    } else {
                        BotonCvc(cat.nombre, Modifier.width(240.dp).focusRequester(focusCategoriasSeries[indice]).onPreviewKeyEvent(teclas),
                            activo = cat.id == categoria.value?.id, onClick = recargar)
                        // Gives initial focus to the continue-watching entry, but only when there
                        // is no series to return focus to.
                        if (indice == 1 && serieRetornoId.value.isBlank()) LaunchedEffect(Unit) { runCatching { focusCategoriasSeries[1].requestFocus() } }
                    }
                }
            }
            LazyVerticalGrid(GridCells.Fixed(columnasSeries), Modifier.weight(1f), gridStateSeries,
                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Items have no key, so they are tracked by position; focusSeries is built from
                // the same snapshot, so focusSeries[indice] exists for every item.
                itemsIndexed(seriesVista) { indice, serie ->
                    val navegacion = SeriesGridKeyHandler(indice, columnasSeries, scopeSeries, scopeNavegacionSeries, categorias, categoria,
                        listaCategoriasSeriesState, focusCategoriasSeries, focoBuscarSeries, nivelSeriesActivo, series, gridStateSeries, focusSeries)
                    // Back or left on an item runs volverCategoria, which returns focus to the
                    // active category.
                    ItemGridCvc(serie.nombre, serie.portada, focusSeries[indice], navegacion, volverCategoria,
                        SeriesClickAction(serie, indice, nivelSeriesActivo, serieRetornoId, categoria, continuarSeries, serieDetalle, seriePendiente,
                            episodioPendiente, progresoPendienteSerie, mac, key, cargandoDetalle, temporadas, progresoEpisodiosSerie, mensaje, listaId))
                }
            }
        }
        TextoCvc(mensaje.value)
    }
}

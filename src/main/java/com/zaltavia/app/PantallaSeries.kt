package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

fun PantallaSeriesCargarSeries(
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

fun PantallaSeriesEntrarSeries(
    scopeNavegacionSeries: CoroutineScope,
    series: MutableState<List<SerieReal>>,
    serieRetornoId: MutableState<String>,
    nivelSeriesActivo: MutableState<Boolean>,
    gridStateSeries: LazyGridState,
    focusSeries: List<FocusRequester>
) = entrarGridCvc(scopeNavegacionSeries, series.value.map { it.id }, serieRetornoId, nivelSeriesActivo, gridStateSeries, focusSeries)

fun PantallaSeriesVolverCategoriaActivaSeries(
    scopeNavegacionSeries: CoroutineScope,
    categorias: MutableState<List<CategoriaTvReal>>,
    categoria: MutableState<CategoriaTvReal?>,
    listaCategoriasSeriesState: LazyListState,
    focusCategoriasSeries: List<FocusRequester>,
    focoBuscarSeries: FocusRequester,
    nivelSeriesActivo: MutableState<Boolean>
) = volverCategoriaCvc(scopeNavegacionSeries, categoria.value, categorias.value, listaCategoriasSeriesState, focusCategoriasSeries, focoBuscarSeries, nivelSeriesActivo)

suspend fun scrollCategoriaUp(
    listState: LazyListState, destino: Int, focusCategorias: List<FocusRequester>,
    categorias: MutableState<List<CategoriaTvReal>>, focoBuscar: FocusRequester
) = enfocarEnLista(listState, destino, focoCategoriaCvc(categorias.value, destino, focusCategorias, focoBuscar))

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
    serieDetalle.value = serie
    temporadas.value = emptyList()
    progresoEpisodiosSerie.value = emptyMap()
    cargandoDetalle.value = true
    serieInfoCvc(mac, key, listaId.value, serie.id) { r ->
        cargandoDetalle.value = false
        if (r.correcto) temporadas.value = r.temporadas else mensaje.value = r.mensajeError
    }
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
    autorizando.value = true
    mensaje.value = "ABRIENDO " + episodio.titulo
    autorizarReproduccionEpisodio(mac, key, listaId, episodio) { resultado ->
        autorizando.value = false
        `PantallaSeries$cambiarEpisodioDesdePlayer$lambda$1136`(episodio, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje, resultado)
        if (resultado.correcto) progresoInicioMs.value = posicion
    }
}

// Volvió el progreso guardado de un episodio: con progreso se ofrece continuar; si no, se reproduce desde 0.
fun `PantallaSeries$lambda$1148$lambda$1147$lambda$1146`(
    serie: SerieReal, episodio: EpisodioSerieReal, mac: String, key: String,
    listaId: MutableState<Int>, autorizando: MutableState<Boolean>, seriePendiente: MutableState<SerieReal?>,
    episodioPendiente: MutableState<EpisodioSerieReal?>, progresoPendienteSerie: MutableState<ProgresoCvc?>,
    episodioReproduciendo: MutableState<EpisodioSerieReal?>, urlReproduccion: MutableState<String?>,
    progresoInicioMs: MutableState<Long>, mensaje: MutableState<String>, progreso: ProgresoCvc
) {
    autorizando.value = false
    if (progreso.tieneProgreso && progreso.posicionMs > 0L) {
        seriePendiente.value = serie
        episodioPendiente.value = episodio
        progresoPendienteSerie.value = progreso
    } else {
        reproducirEpisodioCvc(episodio, mac, key, listaId.value, autorizando, episodioReproduciendo, urlReproduccion, progresoInicioMs, mensaje, 0L)
    }
}

// El reproductor pidió otro episodio y volvió su autorización: se reproduce desde el inicio, o se muestra el error.
fun `PantallaSeries$cambiarEpisodioDesdePlayer$lambda$1136`(
    episodio: EpisodioSerieReal, episodioReproduciendo: MutableState<EpisodioSerieReal?>, urlReproduccion: MutableState<String?>,
    progresoInicioMs: MutableState<Long>, mensaje: MutableState<String>, resultado: ResultadoReproduccion
) {
    if (resultado.correcto) {
        progresoInicioMs.value = 0L
        episodioReproduciendo.value = episodio
        urlReproduccion.value = resultado.url
        mensaje.value = "REPRODUCIENDO " + episodio.titulo
    } else {
        mensaje.value = resultado.mensajeError.ifBlank { "NO SE PUDO REPRODUCIR" }
    }
}

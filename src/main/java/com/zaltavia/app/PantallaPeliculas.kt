package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Entra en la cuadrícula por el elemento al que se vuelve, o por el primero.
internal fun entrarGridCvc(
    scope: CoroutineScope, ids: List<String>, retornoId: MutableState<String>, nivelActivo: MutableState<Boolean>,
    grid: LazyGridState, focos: List<FocusRequester>
) {
    if (ids.isEmpty()) return
    nivelActivo.value = true
    val indice = ids.indexOf(retornoId.value).coerceAtLeast(0)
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
    if (esCategoriaAdultosCvc(categoria.nombre) && !adultosDesbloqueadosSesion.value) {
        categoriaParentalPendiente.value = categoria
        return
    }
    seleccionar(categoria)
    if (categoria.id != ID_BUSCAR_CVC) consulta.value = ""
    else if (consulta.value.trim().length < 2) {
        items.value = emptyList()
        mensaje.value = "ESCRIBE AL MENOS 2 LETRAS"
        return
    }
    cargando.value = true
    mensaje.value = "CARGANDO..."
    val terminar = { lista: List<T>?, error: String ->
        cargando.value = false
        items.value = lista.orEmpty()
        mensaje.value = if (lista == null) error else if (lista.isEmpty()) "SIN CONTENIDO" else ""
    }
    when (categoria.id) {
        "__cvc_continuar__" -> continuarCvc(mac, deviceKey, listaId, tipo) { lista ->
            continuar.value = lista
            terminar(lista.map(deContinuar), "")
        }
        "__cvc_top10__" -> top10Cvc(mac, deviceKey, listaId, tipo) { r -> terminar(if (r.correcto) r.items.map(deTop10) else null, r.mensajeError) }
        ID_BUSCAR_CVC -> listar("", consulta.value.trim(), terminar)
        else -> listar(categoria.id, "", terminar)
    }
}

fun entrarPeliculas(
    scope: CoroutineScope,
    peliculas: MutableState<List<PeliculaVodReal>>,
    peliculaRetornoId: MutableState<String>,
    nivelPeliculasActivo: MutableState<Boolean>,
    gridStatePeliculas: LazyGridState,
    focusPeliculas: List<FocusRequester>
) = entrarGridCvc(scope, peliculas.value.map { it.id }, peliculaRetornoId, nivelPeliculasActivo, gridStatePeliculas, focusPeliculas)

fun volverCategoriaActivaPeliculas(
    scope: CoroutineScope,
    categorias: MutableState<List<CategoriaTvReal>>,
    categoriaSeleccionada: MutableState<CategoriaTvReal>,
    listaCategoriasPeliculasState: LazyListState,
    focusCategoriasPeliculas: List<FocusRequester>,
    focoBuscarPeliculas: FocusRequester,
    nivelPeliculasActivo: MutableState<Boolean>
) = volverCategoriaCvc(scope, categoriaSeleccionada.value, categorias.value, listaCategoriasPeliculasState, focusCategoriasPeliculas, focoBuscarPeliculas, nivelPeliculasActivo)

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

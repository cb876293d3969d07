package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Id de la primera entrada de cada lista de categorías: el campo de búsqueda.
const val ID_BUSCAR_CVC = "__cvc_buscar__"

fun esCategoriaAdultosCvc(nombre: String): Boolean {
    val n = nombre.uppercase()
    return "ADULT" in n || "XXX" in n || "+18" in n || "18+" in n
}

// Desplaza hasta el elemento si no está a la vista, espera un frame para que se componga y lo enfoca.
private suspend fun enfocarCvc(visible: Boolean, desplazar: suspend () -> Unit, foco: FocusRequester?) {
    if (!visible) {
        desplazar()
        withFrameNanos { }
    }
    runCatching { foco?.requestFocus() }
}

internal suspend fun enfocarEnLista(estado: LazyListState, indice: Int, foco: FocusRequester?) =
    enfocarCvc(estado.layoutInfo.visibleItemsInfo.any { it.index == indice }, { estado.scrollToItem(indice) }, foco)

internal suspend fun enfocarEnGrid(estado: LazyGridState, indice: Int, foco: FocusRequester?) =
    enfocarCvc(estado.layoutInfo.visibleItemsInfo.any { it.index == indice }, { estado.scrollToItem(indice) }, foco)

// La entrada de búsqueda se enfoca en su campo; las demás en su fila.
internal fun focoCategoriaCvc(categorias: List<CategoriaTvReal>, indice: Int, focos: List<FocusRequester>, focoBuscar: FocusRequester) =
    if (categorias.getOrNull(indice)?.id == ID_BUSCAR_CVC) focoBuscar else focos.getOrNull(indice)

internal fun volverCategoriaCvc(
    scope: CoroutineScope, seleccionada: CategoriaTvReal?, categorias: List<CategoriaTvReal>, estado: LazyListState,
    focos: List<FocusRequester>, focoBuscar: FocusRequester, nivelActivo: MutableState<Boolean>
) {
    nivelActivo.value = false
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
    if (canales.value.isEmpty()) return
    nivelCanalesLiveActivo.value = true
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

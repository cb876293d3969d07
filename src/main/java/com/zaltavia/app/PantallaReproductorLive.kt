package com.zaltavia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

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
    categoriaListaLive.value = categoria
    nivelListaLive.value = "canales"
    generacionOverlay.value = generacionOverlay.value + 1
    val mostrar = { lista: List<CanalTvReal> ->
        canalesListaLive.value = lista
        indiceListaCanales.value = lista.indexOfFirst { it.id == canal.id }.coerceAtLeast(0)
    }
    val conocidos = if (categoria.id == categoriaActual?.id) canales else cacheCanalesListaLive[categoria.id]
    if (conocidos != null) {
        mostrar(conocidos)
        return
    }
    canalesListaLive.value = emptyList()
    cargandoListaLive.value = true
    cambiarCategoriaLista(categoria) { lista ->
        cargandoListaLive.value = false
        cacheCanalesListaLive[categoria.id] = lista
        if (categoriaListaLive.value?.id == categoria.id) mostrar(lista)
    }
}

// Una sola petición a la vez: autoriza el canal y, concedido, lo pone en el reproductor.
private fun cambiarCanalAutorizado(
    c: CanalTvReal, mac: String, deviceKey: String, listaId: Int, cambiandoCanal: MutableState<Boolean>,
    generacionOverlay: MutableState<Int>, mostrarEpg: MutableState<Boolean>, cambiarCanal: (CanalTvReal, String) -> Unit
) {
    if (cambiandoCanal.value) return
    cambiandoCanal.value = true
    autorizarReproduccionLive(mac, deviceKey, listaId, c.id) { resultado ->
        cambiandoCanal.value = false
        if (resultado.correcto) {
            cambiarCanal(c, resultado.url)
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
    mostrarListaCanales.value = false
    generacionOverlay.value = generacionOverlay.value + 1
    if (c.id != canal.id) cambiarCanalAutorizado(c, mac, deviceKey, listaId, cambiandoCanal, generacionOverlay, mostrarEpg, cambiarCanal)
}

internal fun solicitarCambio(
    canales: List<CanalTvReal>, canal: CanalTvReal, mac: String, deviceKey: String, listaId: Int, cambiandoCanal: MutableState<Boolean>,
    generacionOverlay: MutableState<Int>, mostrarEpg: MutableState<Boolean>, cambiarCanal: (CanalTvReal, String) -> Unit, delta: Int
) {
    if (canales.isEmpty()) return
    val actual = canales.indexOfFirst { it.id == canal.id }
    val siguiente = canales[((actual + delta) % canales.size + canales.size) % canales.size]
    cambiarCanalAutorizado(siguiente, mac, deviceKey, listaId, cambiandoCanal, generacionOverlay, mostrarEpg, cambiarCanal)
}

package com.zaltavia.app

import androidx.compose.runtime.MutableState

// Abre el selector de contenido para el hueco destino en su primer paso, sin elecciones previas.
fun pantallaMultipleGeneralCvcAbrirSelector(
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
    foco.value = destino
    slotDestino.value = destino
    pasoSelector.value = "tipo"
    tipoSelector.value = ""
    categorias.value = emptyList()
    canales.value = emptyList()
    peliculas.value = emptyList()
    series.value = emptyList()
    temporadas.value = emptyList()
    serieElegida.value = null
    temporadaElegida.value = null
    listOf(focoTipoIndice, focoCategoriaIndice, focoCanalIndice, focoPeliculaIndice, focoSerieIndice, focoTemporadaIndice, focoEpisodioIndice)
        .forEach { it.value = 0 }
    error.value = null
    selectorAbierto.value = true
}

// Volvió la autorización del episodio elegido: el hueco lo reproduce y el selector se cierra, o se muestra el error.
fun `PantallaMultipleGeneralCvc$lambda$1576$lambda$1575$lambda$1574$lambda$1573$lambda$1572$lambda$1571$lambda$1566$lambda$1565$lambda$1564`(
    serie: SerieReal, episodio: EpisodioSerieReal, contenidos: MutableState<List<ContenidoMultipleCvc?>>,
    slotDestino: MutableState<Int>, selectorAbierto: MutableState<Boolean>, pasoSelector: MutableState<String>,
    error: MutableState<String?>, foco: MutableState<Int>, autorizando: MutableState<Boolean>, resultado: ResultadoReproduccion
) {
    autorizando.value = false
    if (resultado.correcto) {
        contenidos.value = contenidos.value.toMutableList().also {
            it[slotDestino.value] = ContenidoMultipleCvc("series", "${serie.nombre} - ${episodio.titulo}", resultado.url)
        }
        selectorAbierto.value = false
        pasoSelector.value = "tipo"
        foco.value = slotDestino.value
    } else {
        error.value = resultado.mensajeError.ifBlank { "NO SE PUDO REPRODUCIR" }
    }
}

/*
 * Shows one series with its details, a row of season buttons and a scrolling list of the chosen
 * season's episodes. The chosen season lives in local state and falls back to the first season
 * while none has been picked. Picking one, by click or through the key handler on each season
 * button, changes which episodes are listed. Progress percentages come from the caller keyed by
 * episode id, and Back calls cerrar.
 */
package com.zaltavia.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp

/**
 * Writes the selection that the click handler of each season button shares.
 */
fun seleccionarTemporada(temporadaSeleccionada: MutableState<TemporadaSerieReal?>, t: TemporadaSerieReal) {
    temporadaSeleccionada.value = t
}

// Detalle de una serie: datos, temporadas y los episodios de la elegida con su porcentaje visto.
@Composable
fun PantallaDetalleSerie(
    serie: SerieReal, temporadas: List<TemporadaSerieReal>, cargandoDetalle: Boolean, progresoEpisodiosSerie: Map<String, Int>,
    mensaje: String, alElegirEpisodio: (EpisodioSerieReal) -> Unit, cerrar: () -> Unit
) {
    val temporadaSeleccionada = remember { mutableStateOf<TemporadaSerieReal?>(null) }
    // If temporadas later changes, an earlier pick is kept even when it is not in the new list.
    val temporada = temporadaSeleccionada.value ?: temporadas.firstOrNull()
    val focoTemporada = remember { FocusRequester() }
    BackHandler(onBack = cerrar)
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextoCvc(serie.nombre, tamano = 24)
        TextoCvc(listOf(serie.genero, serie.fechaEstreno, serie.rating).filter { it.isNotBlank() }.joinToString("  •  "))
        if (serie.plot.isNotBlank()) TextoCvc(serie.plot)
        if (serie.cast.isNotBlank()) TextoCvc("REPARTO: " + serie.cast)
        if (cargandoDetalle) TextoCvc("CARGANDO...")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the first season gets the focus requester that the effect at the end uses.
            temporadas.forEachIndexed { i, t ->
                BotonCvc(t.nombre.ifBlank { "TEMPORADA " + t.numero },
                    (if (i == 0) Modifier.focusRequester(focoTemporada) else Modifier).onPreviewKeyEvent(TemporadaEnterKeyHandler(t, temporadaSeleccionada)),
                    activo = t == temporada) { seleccionarTemporada(temporadaSeleccionada, t) }
            }
        }
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Episode ids serve as item keys and must be unique within the season.
            items(temporada?.episodios.orEmpty(), key = { it.id }) { episodio ->
                val visto = progresoEpisodiosSerie[episodio.id]?.let { "  $it%" } ?: ""
                BotonCvc(episodio.numero + ". " + episodio.titulo + visto) { alElegirEpisodio(episodio) }
            }
        }
        TextoCvc(mensaje)
    }
    // Keyed on emptiness, so focus moves to the first season once the seasons arrive rather than
    // on every change to the list.
    LaunchedEffect(temporadas.isEmpty()) { if (temporadas.isNotEmpty()) runCatching { focoTemporada.requestFocus() } }
}

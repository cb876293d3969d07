/*
 * Handles a tap on a movie: it marks the movies level active and records the movie to return to,
 * then either stores a pending resume offer or starts playback. In the continue category the saved
 * position comes from the local continuar list, while other categories fetch it through
 * consultarProgresoCvc. The shared autorizando flag is true while a progress query or an
 * authorization is running, and it blocks new opens. abrir asks for playback authorization and
 * writes the movie, URL and status text into the shared states.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

internal class AbrirPeliculaAccion(
    private val pelicula: PeliculaVodReal,
    private val macDispositivo: String,
    private val deviceKey: String,
    private val nivelPeliculasActivo: MutableState<Boolean>,
    private val peliculaRetornoId: MutableState<String>,
    private val autorizando: MutableState<Boolean>,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
    private val continuarPeliculas: MutableState<List<ItemContinuarCvc>>,
    private val peliculaPendiente: MutableState<PeliculaVodReal?>,
    private val progresoPendiente: MutableState<ProgresoCvc?>,
    private val progresoInicioMs: MutableState<Long>,
    private val mensajeEstado: MutableState<String>,
    private val listaId: MutableState<Int>,
    private val peliculaReproduciendo: MutableState<PeliculaVodReal?>,
    private val urlReproduccion: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        nivelPeliculasActivo.value = true
        peliculaRetornoId.value = pelicula.id
        // The level flag and return id are set before this check, so they still change when a
        // running open makes the tap return early.
        if (autorizando.value) return

        val categoriaActual = categoriaSeleccionada.value
        // Top 10 entries carry a rank prefix in the name, and the regex strips it, so "3. Nombre"
        // becomes "Nombre" before it is shown or authorized.
        val peliculaReal = if (categoriaActual.id != "__cvc_top10__") {
            pelicula
        } else {
            pelicula.copy(
                nombre = pelicula.nombre.replace(Regex("""^\d+\.\s*"""), "")
            )
        }
        if (categoriaActual.id == "__cvc_continuar__") {
            val continuar = continuarPeliculas.value.firstOrNull { it.contenidoId == peliculaReal.id }
            // If there is no entry, or its position is 0 ms, the movie opens from the start
            // without offering to resume.
            if (continuar != null && continuar.posicionMs > 0L) {
                peliculaPendiente.value = peliculaReal
                progresoPendiente.value = ProgresoCvc(
                    tieneProgreso = true,
                    posicionMs = continuar.posicionMs,
                    duracionMs = continuar.duracionMs
                )
                return
            }
            abrir(peliculaReal, macDispositivo, deviceKey, autorizando = autorizando, progresoInicioMs = progresoInicioMs, mensajeEstado = mensajeEstado, listaId = listaId, peliculaReproduciendo = peliculaReproduciendo, urlReproduccion = urlReproduccion, posicion = 0L)
            return
        }
        // This is set before the query, so further taps stop at the autorizando check until the
        // callback clears it.
        autorizando.value = true
        consultarProgresoCvc(
            macDispositivo,
            deviceKey,
            listaId.value,
            "movie",
            peliculaReal.id
        ) { prog ->
            autorizando.value = false
            if (prog.tieneProgreso && prog.posicionMs > 0L) {
                peliculaPendiente.value = peliculaReal
                progresoPendiente.value = prog
            } else {
                abrir(peliculaReal, macDispositivo, deviceKey, autorizando = autorizando, progresoInicioMs = progresoInicioMs, mensajeEstado = mensajeEstado, listaId = listaId, peliculaReproduciendo = peliculaReproduciendo, urlReproduccion = urlReproduccion, posicion = 0L)
            }
        }
    }
}

// Pide autorización para reproducir y, si se concede, fija la película y la URL a reproducir.
internal fun abrir(
    peliculaReal: PeliculaVodReal,
    macDispositivo: String,
    deviceKey: String,
    autorizando: MutableState<Boolean>,
    progresoInicioMs: MutableState<Long>,
    mensajeEstado: MutableState<String>,
    listaId: MutableState<Int>,
    peliculaReproduciendo: MutableState<PeliculaVodReal?>,
    urlReproduccion: MutableState<String?>,
    posicion: Long
) {
    autorizando.value = true
    progresoInicioMs.value = posicion
    mensajeEstado.value = "ABRIENDO " + peliculaReal.nombre
    autorizarReproduccionVod(
        macDispositivo = macDispositivo,
        deviceKey = deviceKey,
        listaId = listaId.value,
        pelicula = peliculaReal,
        onResult = { resultado ->
            autorizando.value = false
            if (resultado.correcto) {
                peliculaReproduciendo.value = peliculaReal
                urlReproduccion.value = resultado.url
                mensajeEstado.value = "REPRODUCIENDO " + peliculaReal.nombre
            } else {
                // Clears the start position written above, since nothing is playing.
                progresoInicioMs.value = 0L
                // Uses a fixed message when the error text is blank.
                mensajeEstado.value = resultado.mensajeError.ifBlank { "NO SE PUDO REPRODUCIR" }
            }
        }
    )
}

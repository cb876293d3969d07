/*
 * No-argument callback that calls cargarPeliculas for its captured category. It passes along the
 * device identifiers and the state holders it was built with.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

internal class RecargarPeliculas(
    private val categoria: CategoriaTvReal,
    private val macDispositivo: String,
    private val deviceKey: String,
    private val listaId: MutableState<Int>,
    private val cargandoPeliculas: MutableState<Boolean>,
    private val adultosDesbloqueadosSesion: MutableState<Boolean>,
    private val categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    private val categoriaSeleccionada: MutableState<CategoriaTvReal>,
    private val peliculas: MutableState<List<PeliculaVodReal>>,
    private val consultaPeliculas: MutableState<String>,
    private val mensajeEstado: MutableState<String>,
    private val continuarPeliculas: MutableState<List<ItemContinuarCvc>>,
) : () -> Unit {
    /**
     * The states passed are the caller's own MutableState holders, so the callee works on the same
     * state the screen reads. The category goes last, in the same argument order that
     * TeclaCargarPeliculas uses.
     */
    override fun invoke() {
        cargarPeliculas(
            macDispositivo,
            deviceKey,
            listaId,
            cargandoPeliculas,
            adultosDesbloqueadosSesion,
            categoriaParentalPendiente,
            categoriaSeleccionada,
            peliculas,
            consultaPeliculas,
            mensajeEstado,
            continuarPeliculas,
            categoria,
        )
    }
}

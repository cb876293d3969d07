/*
 * Holds a correcto flag, a PeliculaVodReal list defaulting to empty, and a mensajeError string.
 */
package com.zaltavia.app

data class ResultadoPeliculasVod(
    val correcto: Boolean,
    val peliculas: List<PeliculaVodReal> = emptyList(),
    val mensajeError: String = ""
)

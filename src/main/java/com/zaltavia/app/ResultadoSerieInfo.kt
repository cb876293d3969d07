/*
 * Holds a correcto flag, a TemporadaSerieReal list defaulting to empty, and a mensajeError string.
 */
package com.zaltavia.app

data class ResultadoSerieInfo(
    val correcto: Boolean,
    val temporadas: List<TemporadaSerieReal> = emptyList(),
    val mensajeError: String = ""
)

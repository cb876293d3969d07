/*
 * Holds a correcto flag with either a SerieReal list or mensajeError, both defaulting to empty.
 */
package com.zaltavia.app

data class ResultadoSeries(
    val correcto: Boolean,
    val series: List<SerieReal> = emptyList(),
    val mensajeError: String = ""
)

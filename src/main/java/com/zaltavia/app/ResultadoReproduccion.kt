/*
 * Pairs a correcto flag with url and mensajeError strings that both default to empty.
 */
package com.zaltavia.app

data class ResultadoReproduccion(
    val correcto: Boolean,
    val url: String = "",
    val mensajeError: String = ""
)

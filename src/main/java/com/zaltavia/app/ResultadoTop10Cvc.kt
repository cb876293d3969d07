/*
 * Holds a correcto flag with either a Top10CvcItem list or mensajeError, both defaulting to empty.
 */
package com.zaltavia.app

data class ResultadoTop10Cvc(
    val correcto: Boolean,
    val items: List<Top10CvcItem> = emptyList(),
    val mensajeError: String = ""
)

/*
 * Holds a correcto flag with nombre, urlM3u and mensajeError strings, each defaulting to empty.
 */
package com.zaltavia.app

data class ResultadoPerfilM3uEdicion(
    val correcto: Boolean,
    val nombre: String = "",
    val urlM3u: String = "",
    val mensajeError: String = ""
)

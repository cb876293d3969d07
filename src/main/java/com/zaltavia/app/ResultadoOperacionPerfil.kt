/*
 * Holds a correcto flag with nombre, usuario and mensajeError strings, each defaulting to empty.
 */
package com.zaltavia.app

data class ResultadoOperacionPerfil(
    val correcto: Boolean,
    val nombre: String = "",
    val usuario: String = "",
    val mensajeError: String = ""
)

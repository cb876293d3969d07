/*
 * Holds a correcto flag plus strings that default to empty and a nullable lista.
 */
package com.zaltavia.app

data class ResultadoLoginCliente(
    val correcto: Boolean,
    val nombre: String = "",
    val usuario: String = "",
    val lista: ListaDispositivo? = null,
    val mensajeError: String = ""
)

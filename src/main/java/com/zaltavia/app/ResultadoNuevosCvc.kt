/*
 * Pairs a correcto flag with a set of id strings, empty by default.
 */
package com.zaltavia.app

data class ResultadoNuevosCvc(
    val correcto: Boolean,
    val ids: Set<String> = emptySet()
)

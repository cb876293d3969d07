/*
 * Immutable row with Int posicion and reproducciones, plus contenidoId, titulo, portada, rating
 * and extension as text.
 */
package com.zaltavia.app

data class Top10CvcItem(
    val posicion: Int,
    val contenidoId: String,
    val titulo: String,
    val reproducciones: Int,
    val portada: String,
    val rating: String,
    val extension: String
)

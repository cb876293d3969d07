/*
 * Holds one resume entry: ids, titles, artwork, extension, position and duration in milliseconds,
 * plus a stored percentage.
 */
package com.zaltavia.app

data class ItemContinuarCvc(
    val tipo: String,
    val contenidoId: String,
    val episodioId: String,
    val titulo: String,
    val episodioTitulo: String,
    val portada: String,
    val extension: String,
    val posicionMs: Long,
    val duracionMs: Long,
    val porcentaje: Int
)

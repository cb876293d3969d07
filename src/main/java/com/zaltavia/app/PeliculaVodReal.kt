/*
 * One movie record with a string id, name, cover, rating kept as text, extension, and a Long
 * fechaAgregado.
 */
package com.zaltavia.app

data class PeliculaVodReal(
    val id: String,
    val nombre: String,
    val portada: String,
    val rating: String,
    val extension: String,
    val fechaAgregado: Long
)

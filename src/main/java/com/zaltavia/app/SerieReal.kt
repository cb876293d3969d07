/*
 * Immutable value of text fields plus a Long lastModified; as a data class, equality and copy
 * cover every field.
 */
package com.zaltavia.app

data class SerieReal(
    val id: String,
    val nombre: String,
    val portada: String,
    val plot: String,
    val cast: String,
    val director: String,
    val genero: String,
    val fechaEstreno: String,
    val rating: String,
    val youtubeTrailer: String,
    val lastModified: Long
)

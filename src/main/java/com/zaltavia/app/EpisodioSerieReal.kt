/*
 * Immutable value of eight fields, all non-null strings, so every field is stored as text.
 */
package com.zaltavia.app

data class EpisodioSerieReal(
    val id: String,
    val numero: String,
    val titulo: String,
    val extension: String,
    val imagen: String,
    val duracion: String,
    val rating: String,
    val plot: String
)

/*
 * Groups numero, nombre and portada with an EpisodioSerieReal list; numero is held as a String,
 * not an Int.
 */
package com.zaltavia.app

data class TemporadaSerieReal(
    val numero: String,
    val nombre: String,
    val portada: String,
    val episodios: List<EpisodioSerieReal>
)

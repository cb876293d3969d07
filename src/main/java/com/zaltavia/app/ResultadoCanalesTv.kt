/*
 * Pairs a success flag with a channel list or an error message, both empty by default.
 */
package com.zaltavia.app

data class ResultadoCanalesTv(
    val correcto: Boolean,
    val canales: List<CanalTvReal> = emptyList(),
    val mensajeError: String = ""
)

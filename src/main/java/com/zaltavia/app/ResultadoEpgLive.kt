/*
 * Reports success, whether EPG data exists, and the optional current and next programmes, or an
 * error message.
 */
package com.zaltavia.app

data class ResultadoEpgLive(
    val correcto: Boolean,
    val tieneEpg: Boolean = false,
    val actual: ProgramaEpgLive? = null,
    val siguiente: ProgramaEpgLive? = null,
    val mensajeError: String = ""
)

/*
 * Pairs a success flag with a category list or an error message, both empty by default.
 */
package com.zaltavia.app

data class ResultadoCategoriasTv(
    val correcto: Boolean,
    val categorias: List<CategoriaTvReal> = emptyList(),
    val mensajeError: String = ""
)

/*
 * Bundles three non-null strings into one immutable value with generated equality and copy.
 */
package com.zaltavia.app

data class ContenidoMultipleCvc(
    val tipo: String,
    val titulo: String,
    val url: String
)

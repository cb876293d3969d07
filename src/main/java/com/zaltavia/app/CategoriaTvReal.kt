/*
 * Pairs two non-null strings; generated equality and hashing use both fields together.
 */
package com.zaltavia.app

data class CategoriaTvReal(
    val id: String,
    val nombre: String
)

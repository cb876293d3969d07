/*
 * Immutable value of five non-null strings; equality, hashing and copy cover every field.
 */
package com.zaltavia.app

data class CanalDemo(
    val nombre: String,
    val numero: String,
    val categoria: String,
    val programa: String,
    val siguiente: String
)

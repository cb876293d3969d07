/*
 * Pairs nombre with usuario; two instances are equal only when both strings match.
 */
package com.zaltavia.app

data class UsuarioRegistradoLocal(
    val nombre: String,
    val usuario: String
)

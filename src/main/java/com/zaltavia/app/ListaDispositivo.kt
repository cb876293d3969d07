/*
 * Describes one list by id and name; every other field has a default, and activaProveedor defaults
 * to true.
 */
package com.zaltavia.app

data class ListaDispositivo(
    val id: Int, val nombre: String, val vencimiento: String = "", val ilimitada: Boolean = false,
    val expirada: Boolean = false, val estado: String = "", val activaProveedor: Boolean = true
)

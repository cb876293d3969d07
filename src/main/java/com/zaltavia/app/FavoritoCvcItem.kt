/*
 * Only id and nombre must be passed; the two remaining strings have defaults.
 */
package com.zaltavia.app

data class FavoritoCvcItem(
    val id: String,
    val nombre: String,
    val portada: String = "",
    val extension: String = ""
)

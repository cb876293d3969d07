/*
 * Groups five non-null string fields, compared field by field as in any data class.
 */
package com.zaltavia.app

data class CanalTvReal(
    val id: String,
    val nombre: String,
    val numero: String,
    val logo: String,
    val epgId: String
)

/*
 * Carries a device-list result whose getters read the first entry of listas; totalListas is stored
 * separately, not computed from listas.
 */
package com.zaltavia.app

data class ResultadoListasDispositivo(
    val correcto: Boolean,
    val totalListas: Int = 0,
    val listas: List<ListaDispositivo> = emptyList(),
    val mensajeError: String = ""
) {
    val primeraLista: ListaDispositivo?
        get() = listas.firstOrNull()

    /**
     * An empty listas yields 0 here and an empty name below.
     */
    val idPrimeraLista: Int
        get() = primeraLista?.id ?: 0

    val nombrePrimeraLista: String
        get() = primeraLista?.nombre ?: ""
}

/*
 * Runs as a no-argument click handler that either selects its category or, when the name is
 * flagged adult and the session is still locked, records it as pending instead.
 */
package com.zaltavia.app

import androidx.compose.runtime.MutableState

class CategoriaClickAction(
    val categoria: CategoriaTvReal,
    val adultosDesbloqueadosSesion: MutableState<Boolean>,
    val categoriaParentalPendiente: MutableState<CategoriaTvReal?>,
    val categoriaSeleccionada: MutableState<CategoriaTvReal?>
    ) : () -> Unit {
    override fun invoke() {
        // Adult categories require parental unlock before being selected
        if (esCategoriaAdultosCvc(categoria.nombre) && !adultosDesbloqueadosSesion.value) {
            categoriaParentalPendiente.value = categoria
            // Returns early, so categoriaSeleccionada keeps whatever value it held before.
            return
        }

        categoriaSeleccionada.value = categoria
    }
}

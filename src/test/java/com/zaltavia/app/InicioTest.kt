/*
 * Checks the login screen through key presses. The code demo reaches HOME with list 1, while an
 * unknown code shows CODIGO NO VALIDO and stays on LOGIN with its ENTRAR button.
 */
package com.zaltavia.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InicioTest {
    @get:Rule
    val regla = reglaCvc()
    private val control = ControlRemoto(regla)

    @Test
    fun codigoConocidoLlegaAlInicio() {
        control.pulsar("demo DOWN ENTER")
        control.esperarTexto("PANTALLA MULTIPLE")
        assertEquals(Pantalla.HOME, regla.activity.pantalla.value)
        assertEquals(1, regla.activity.listaId.value)
    }

    @Test
    fun codigoDesconocidoMuestraElMensajeYSeQueda() {
        // The word nadie is typed as letters because it is not a key name.
        control.pulsar("nadie DOWN ENTER")
        control.esperarTexto("CODIGO NO VALIDO")
        assertEquals(Pantalla.LOGIN, regla.activity.pantalla.value)
        assertTrue("ENTRAR" in control.textos())
    }
}

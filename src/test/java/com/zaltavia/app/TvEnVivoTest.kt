/*
 * Checks the live TV section, the first home entry. A channel is previewed and then played, and
 * the protected third category asks for a PIN that sets the session unlock flag once it is entered
 * right.
 */
package com.zaltavia.app

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvEnVivoTest {
    @get:Rule
    val regla = reglaCvc()
    private val control = ControlRemoto(regla)

    @Test
    fun canalSePrevisualizaYLuegoSeReproduce() {
        control.abrirDesdeInicio(0)
        control.esperarTexto("NOTICIAS")
        control.pulsar("ENTER RIGHT ENTER")
        control.esperarTexto("VISTA PREVIA • NOTICIAS 24")
        control.pulsar("ENTER")
        assertTrue(control.textos().containsAll(listOf("video ${BackendPrueba.url}/stream/live/1/c1.ts @0", "< VOLVER", "1  NOTICIAS 24")))
    }

    @Test
    fun categoriaAdultosPideElPin() {
        control.abrirDesdeInicio(0)
        control.esperarTexto("NOTICIAS")
        control.pulsar("DOWN DOWN ENTER")
        control.esperarTexto("CATEGORIA PROTEGIDA")
        // These keys enter a wrong PIN; the next sequence moves back and enters the accepted one.
        control.pulsar("ENTER ENTER ENTER ENTER DOWN DOWN DOWN RIGHT RIGHT ENTER")
        control.esperarTexto("PIN INCORRECTO")
        control.pulsar("UP UP UP LEFT LEFT ENTER RIGHT ENTER RIGHT ENTER DOWN LEFT LEFT ENTER DOWN DOWN RIGHT RIGHT ENTER")
        control.esperarTexto("90  NOCHE PRIVADA")
        // The unlock is kept for the session on the activity.
        assertTrue(regla.activity.adultosDesbloqueadosSesion.value)
        control.pulsar("RIGHT ENTER")
        assertTrue("VISTA PREVIA • NOCHE PRIVADA" in control.textos())
    }
}

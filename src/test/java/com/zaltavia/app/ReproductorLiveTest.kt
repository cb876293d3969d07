/*
 * Follows a live channel from preview into the player. It then changes channel with RIGHT and
 * through the category and channel lists, cycles the picture mode with YELLOW and marks the
 * channel as favorite from the action bar.
 */
package com.zaltavia.app

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReproductorLiveTest {
    @get:Rule
    val regla = reglaCvc()
    private val control = ControlRemoto(regla)

    @Test
    fun cambiaDeCanalYModoDeImagenYMarcaFavorito() {
        control.abrirDesdeInicio(0)
        control.esperarTexto("NOTICIAS")
        control.pulsar("ENTER RIGHT ENTER")
        control.esperarTexto("VISTA PREVIA • NOTICIAS 24")
        // RIGHT in the player moves from c1 to the next channel, c2.
        control.pulsar("ENTER RIGHT")
        assertTrue("video ${BackendPrueba.url}/stream/live/1/c2.ts @0" in control.textos())
        control.pulsar("DOWN ENTER DOWN ENTER ENTER")
        assertTrue(control.textos().containsAll(listOf("video ${BackendPrueba.url}/stream/live/1/c4.ts @0", "10  DEPORTES UNO")))
        control.pulsar("YELLOW")
        assertTrue("IMAGEN: COMPACTO" in control.textos())
        control.pulsar("DOWN RIGHT RIGHT ENTER")
        control.esperarTexto("FAVORITO: SI")
    }
}

/*
 * Opens the fourth home entry, the multi-screen view, and picks live channels, episodes or refused
 * content with key sequences. Each test checks which screen plays what through the video texts and
 * the PANTALLA n: VACIA labels.
 */
package com.zaltavia.app

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PantallaMultipleTest {
    @get:Rule
    val regla = reglaCvc()
    private val control = ControlRemoto(regla)

    private fun abrir() {
        // Three DOWNs from the first home entry lead here; the view is ready once screen 1 reads
        // empty.
        control.abrirDesdeInicio(3)
        control.esperarTexto("PANTALLA 1: VACIA")
    }

    @Test
    fun canalElegidoSuenaEnSuPantalla() {
        abrir()
        control.pulsar("ENTER ENTER ENTER ENTER")
        assertTrue(control.textos().containsAll(listOf("video ${BackendPrueba.url}/stream/live/1/c1.ts @0", "NOTICIAS 24", "PANTALLA 2: VACIA")))
    }

    @Test
    fun canalFueraDeLaVistaSeAlcanzaConAbajo() {
        abrir()
        // The eight DOWNs scroll the channel list until c13, which is not visible at first, can be
        // chosen.
        control.pulsar("ENTER ENTER DOWN ENTER DOWN DOWN DOWN DOWN DOWN DOWN DOWN DOWN ENTER")
        assertTrue(control.textos().containsAll(listOf("video ${BackendPrueba.url}/stream/live/1/c13.ts @0", "ATLETISMO")))
    }

    @Test
    fun episodioElegidoPorTemporadaSuenaEnSuPantalla() {
        abrir()
        control.pulsar("RIGHT ENTER RIGHT RIGHT ENTER ENTER ENTER ENTER DOWN ENTER")
        assertTrue(control.textos().containsAll(listOf("PANTALLA 1: VACIA", "video ${BackendPrueba.url}/stream/series/1/e12.mp4 @0", "LA CASA DEL LAGO - LA CARTA")))
    }

    @Test
    fun autorizacionRechazadaMuestraElErrorYDejaLaPantallaVacia() {
        abrir()
        control.pulsar("ENTER ENTER ENTER DOWN DOWN ENTER")
        control.esperarTexto("CONTENIDO NO DISPONIBLE")
        // Three BACKs leave the error and the pickers, and both screens must still be empty.
        control.pulsar("BACK BACK BACK")
        assertTrue(control.textos().containsAll(listOf("PANTALLA 1: VACIA", "PANTALLA 2: VACIA")))
    }
}

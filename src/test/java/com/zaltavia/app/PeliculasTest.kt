/*
 * Drives the films section, the second home entry, through the resume prompt, the search and the
 * audio track choice. Each test waits for the COMEDIA category before its key sequence.
 */
package com.zaltavia.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeliculasTest {
    @get:Rule
    val regla = reglaCvc()
    private val control = ControlRemoto(regla)

    @Test
    fun peliculaConProgresoPreguntaYContinuaDesdeAhi() {
        control.abrirDesdeInicio(1)
        control.esperarTexto("COMEDIA")
        control.pulsar("ENTER RIGHT ENTER")
        control.esperarTexto("VISTO HASTA EL MINUTO 10 DE 100")
        control.pulsar("ENTER")
        // Minute 10 resumes at 10 × 60,000 = 600000 ms, the number after @.
        assertTrue("video ${BackendPrueba.url}/stream/movie/1/p1.mp4 @600000" in control.textos())
    }

    @Test
    fun busquedaPideDosLetras() {
        control.abrirDesdeInicio(1)
        control.esperarTexto("COMEDIA")
        // UP reaches the search field, where one letter shows the hint. With ru typed, RUTA
        // SALVAJE matches and EL RESCATE is gone.
        control.pulsar("UP r")
        assertTrue("ESCRIBE AL MENOS 2 LETRAS" in control.textos())
        control.pulsar("u")
        assertTrue("RUTA SALVAJE  6.4" in control.textos())
        assertFalse(control.textos().any { "EL RESCATE" in it })
    }

    @Test
    fun listaDeAudioMarcaYEligePista() {
        control.abrirDesdeInicio(1)
        control.esperarTexto("COMEDIA")
        control.pulsar("DOWN DOWN DOWN ENTER RIGHT ENTER ENTER")
        control.esperarTexto("EN (NO COMPATIBLE)")
        control.pulsar("BACK ENTER DOWN ENTER ENTER")
        // After the second sequence, EN carries the (ACTUAL) mark and ES does not.
        assertTrue(control.textos().containsAll(listOf("ES (NO COMPATIBLE)", "EN (ACTUAL) (NO COMPATIBLE)")))
    }
}

/*
 * Drives the series section, the third home entry. The detail screen lists seasons and episodes
 * with their watched percentage, and playback starts either from zero or from the saved point. The
 * next-episode action and BACK must leave focus where a remote can carry on.
 */
package com.zaltavia.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
// Gráficos nativos, como ArranqueCvc: la ventana sigue en modo táctil y Android no devuelve solo un foco perdido.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SeriesTest {
    @get:Rule
    val regla = reglaCvc()
    private val control = ControlRemoto(regla)

    @Test
    fun detalleReproduceDesdeCeroYPasaAlSiguienteEpisodio() {
        control.abrirDesdeInicio(2)
        control.esperarTexto("DRAMA")
        control.pulsar("DOWN DOWN ENTER RIGHT ENTER")
        assertTrue(control.textos().containsAll(listOf("TEMPORADA 1", "TEMPORADA 2", "1. LA LLEGADA", "2. LA CARTA  34%")))
        control.pulsar("DOWN ENTER")
        // Each RIGHT ENTER in the player takes the next episode: e11, then e12, then e13.
        assertTrue("video ${BackendPrueba.url}/stream/series/1/e11.mp4 @0" in control.textos())
        control.pulsar("RIGHT ENTER")
        assertTrue(control.textos().containsAll(listOf("video ${BackendPrueba.url}/stream/series/1/e12.mp4 @0", "LA CARTA")))
        control.pulsar("RIGHT ENTER")
        assertTrue("video ${BackendPrueba.url}/stream/series/1/e13.mp4 @0" in control.textos())
        // After the last switch, focus is expected on the IDIOMA action.
        assertEquals("IDIOMA", control.enfocado())
    }

    @Test
    fun continuarViendoPreguntaPorElEpisodioGuardado() {
        control.abrirDesdeInicio(2)
        control.esperarTexto("DRAMA")
        control.pulsar("ENTER RIGHT ENTER")
        assertTrue(control.textos().containsAll(listOf("LA CASA DEL LAGO - LA CARTA", "VISTO HASTA EL MINUTO 15 DE 44")))
        control.pulsar("ENTER")
        // Minute 15 resumes at 15 × 60,000 = 900000 ms.
        assertTrue(control.textos().containsAll(listOf("video ${BackendPrueba.url}/stream/series/1/e12.mp4 @900000", "SIGUIENTE EPISODIO")))
        control.pulsar("BACK")
        assertTrue(control.textos().containsAll(listOf("TEMPORADA 1", "TEMPORADA 2", "2. LA CARTA  34%")))
        // BACK returns to the detail screen with focus on the first season.
        assertEquals("TEMPORADA 1", control.enfocado())
    }
}

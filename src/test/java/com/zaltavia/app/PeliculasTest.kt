package com.zaltavia.app

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import org.junit.Assert.assertEquals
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
        assertTrue("video ${BackendPrueba.url}/stream/movie/1/p1.mp4 @600000" in control.textos())
    }

    @Test
    fun busquedaPideDosLetras() {
        control.abrirDesdeInicio(1)
        control.esperarTexto("COMEDIA")
        control.pulsar("UP r")
        assertTrue("ESCRIBE AL MENOS 2 LETRAS" in control.textos())
        control.pulsar("u")
        assertTrue("RUTA SALVAJE  6.4" in control.textos())
        assertFalse(control.textos().any { "EL RESCATE" in it })
    }

    @Test
    fun listaDeAudioMarcaYEligePista() {
        val espanol = Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("es").build()
        val ingles = Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLabel("INGLES").build()
        val grupo = TrackGroup(espanol, ingles)
        val pistas = Tracks(listOf(Tracks.Group(grupo, false, intArrayOf(C.FORMAT_HANDLED, C.FORMAT_UNSUPPORTED_TYPE), booleanArrayOf(true, false))))
        val opciones = opcionesAudioCvc(pistas)
        assertEquals(listOf(OpcionAudioCvc(0, 0, "ES", true, true), OpcionAudioCvc(0, 1, "INGLES", false, false)), opciones)
        val jugador = ExoPlayer.Builder(regla.activity).build()
        seleccionarAudioCvc(jugador, pistas, opciones[1])
        assertEquals(listOf(1), jugador.trackSelectionParameters.overrides[grupo]?.trackIndices)
        jugador.release()
    }
}

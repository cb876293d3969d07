/*
 * Exercises the app's action and key-handler classes directly, without composing any screen. Each
 * test builds the state holders those classes take, calls them, and polls the holders with
 * esperarQue until the back-end answer lands. Each test logs in its own device through entrarDemo,
 * so lists and favorites never mix between tests. The @After step drains the main looper.
 */
package com.zaltavia.app

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.view.KeyEvent as AndroidKeyEvent

/** Las funciones de la app a través de las clases que las llaman, contra el back-end sustituto. */
@RunWith(RobolectricTestRunner::class)
class FuncionesCvcTest {
    // Los cambios de estado hechos fuera de una composición se avisan en el hilo principal: se procesan
    // antes de que Robolectric lo vacíe, o la siguiente prueba de Compose no queda nunca ociosa.
    @After
    fun procesarPendientes() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * canal1 is the channel used in previews. canal3 is the last channel in the live player test,
     * so RIGHT from it is expected to wrap to canal1.
     */
    private val canal1 = CanalTvReal("c1", "NOTICIAS 24", "1", "", "noticias")
    private val canal3 = CanalTvReal("c3", "INFO MUNDO", "3", "", "")

    /**
     * Builds a PreviewCanalAction for canal1 with fresh state and returns it with a snapshot of
     * the playing name, URL and message joined by bars. With nothing playing the name prints as
     * null, as in null||ERROR: LISTA VENCIDA.
     */
    private fun vistaPrevia(mac: String, key: String, lista: Int): Pair<PreviewCanalAction, () -> String> {
        val reproduciendo = mutableStateOf<CanalTvReal?>(null)
        val url = mutableStateOf("")
        val mensaje = mutableStateOf("")
        val accion = PreviewCanalAction(canal1, mac, key, mutableStateOf(false), mutableStateOf(null), mutableStateOf(null), mutableStateOf(""),
            reproduciendo, url, mensaje, mutableStateOf(false), mutableStateOf(lista))
        return Pair(accion, { "${reproduciendo.value?.nombre}|${url.value}|${mensaje.value}" })
    }

    @Test
    fun vistaPreviaYLuegoReproduce() {
        val lista = entrarDemo("02:00:00:00:00:10", "k10")
        val (accion, estado) = vistaPrevia("02:00:00:00:00:10", "k10", lista)
        // The first call only previews, so nothing is playing yet.
        accion()
        esperarQue { "VISTA PREVIA •" in estado() }
        assertTrue(estado().startsWith("null|"))
        // The second call is checked with no wait, so it has to set the name, URL and message
        // before it returns.
        accion()
        assertEquals("NOTICIAS 24|${BackendPrueba.url}/stream/live/1/c1.ts|REPRODUCIENDO NOTICIAS 24", estado())
    }

    @Test
    fun canalDeListaVencidaSeRechaza() {
        // There is no login here, so the back-end address is set directly; list 2 with this key is
        // expected to be refused.
        BackendCvc.urlBase = BackendPrueba.url
        val (accion, estado) = vistaPrevia("02:00:00:00:00:02", "clave-vencida", 2)
        accion()
        esperarQue { "ERROR" in estado() }
        assertEquals("null||ERROR: LISTA VENCIDA", estado())
    }

    @Test
    fun categoriaAdultosQuedaPendienteHastaDesbloquear() {
        val lista = mutableStateOf(entrarDemo("02:00:00:00:00:11", "k11"))
        val adultos = mutableStateOf(false)
        val pendiente = mutableStateOf<CategoriaTvReal?>(null)
        val seleccionada = mutableStateOf(CategoriaTvReal(ID_BUSCAR_CVC, "BUSCAR"))
        val peliculas = mutableStateOf<List<PeliculaVodReal>>(emptyList())
        val cargando = mutableStateOf(false)
        val adultas = CategoriaTvReal("19", "ADULTOS +18")
        val recargar = RecargarPeliculas(adultas, "02:00:00:00:00:11", "k11", lista, cargando, adultos, pendiente, seleccionada, peliculas,
            mutableStateOf(""), mutableStateOf(""), mutableStateOf(emptyList()))
        // While adults is false, the result is checked at once: the category is parked as pending
        // and the BUSCAR selection stays.
        recargar()
        assertEquals(adultas, pendiente.value)
        assertEquals(ID_BUSCAR_CVC, seleccionada.value.id)
        adultos.value = true
        // Once unlocked, the same call selects the category and loads its films from the back-end.
        recargar()
        esperarQue { !cargando.value }
        assertEquals(adultas, seleccionada.value)
        assertEquals(listOf("SOLO ADULTOS"), peliculas.value.map { it.nombre })
    }

    @Test
    fun top10AutorizaElNombreSinPuesto() {
        val lista = mutableStateOf(entrarDemo("02:00:00:00:00:12", "k12"))
        val reproduciendo = mutableStateOf<PeliculaVodReal?>(null)
        val url = mutableStateOf<String?>(null)
        val autorizando = mutableStateOf(false)
        val pelicula = PeliculaVodReal("p2", "1. RUTA SALVAJE", "", "6.4", "mkv", 0L)
        // In the TOP 10 category the 1. rank prefix is dropped, so the film played is RUTA
        // SALVAJE. Its URL ends in p2.mkv, matching the film's id and extension.
        AbrirPeliculaAccion(pelicula, "02:00:00:00:00:12", "k12", mutableStateOf(false), mutableStateOf(""), autorizando,
            mutableStateOf(CategoriaTvReal("__cvc_top10__", "TOP 10")), mutableStateOf(emptyList()), mutableStateOf(null), mutableStateOf(null),
            mutableStateOf(0L), mutableStateOf(""), lista, reproduciendo, url)()
        esperarQue { reproduciendo.value != null }
        assertEquals("RUTA SALVAJE", reproduciendo.value?.nombre)
        assertEquals("${BackendPrueba.url}/stream/movie/1/p2.mkv", url.value)
    }

    @Test
    fun reproductorCambiaConVueltaYMarcaFavorito() {
        val lista = entrarDemo("02:00:00:00:00:13", "k13")
        val cambios = mutableListOf<String>()
        val barra = mutableStateOf(false)
        val indiceAccion = mutableStateOf(0)
        val esFavorito = mutableStateOf(false)
        val cambiandoFavorito = mutableStateOf(false)
        val canales = listOf(canal1, CanalTvReal("c2", "CANAL CIUDAD", "2", "", ""), canal3)
        val manejador = PantallaReproductorLiveKeyHandler(emptyList(), {}, "02:00:00:00:00:13", "k13", lista, canal3,
            mutableStateOf(false), mutableStateOf("categorias"), mutableStateOf(0), mutableStateOf(emptyList()), mutableStateOf(0), null,
            canales, mutableStateMapOf(), { _, _ -> }, mutableStateOf(null), mutableStateOf(false), mutableStateOf(0), mutableStateOf(false),
            mutableStateOf(false), { c, u -> cambios += c.id + " " + u }, mutableStateOf(false), barra, indiceAccion,
            mutableStateOf(ModoImagenCvc.AJUSTAR), cambiandoFavorito, esFavorito)
        val derecha = KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_DOWN, AndroidKeyEvent.KEYCODE_DPAD_RIGHT))
        // The handler consumes RIGHT and, starting from c3, the last channel, hands c1 and its
        // stream URL to the change callback.
        assertTrue(manejador(derecha))
        esperarQue { cambios.isNotEmpty() }
        assertEquals(listOf("c1 ${BackendPrueba.url}/stream/live/1/c1.ts"), cambios)
        // With the bar open and action 2 selected, CENTER toggles the favorite. The back-end
        // favorites are then read to confirm that c3 was stored under live.
        barra.value = true
        indiceAccion.value = 2
        manejador(KeyEvent(AndroidKeyEvent(AndroidKeyEvent.ACTION_DOWN, AndroidKeyEvent.KEYCODE_DPAD_CENTER)))
        esperarQue { !cambiandoFavorito.value }
        assertTrue(esFavorito.value)
        var favoritos: List<FavoritoCvcItem>? = null
        favoritosCvc("02:00:00:00:00:13", "k13", lista, "live") { favoritos = it }
        esperarQue { favoritos != null }
        assertTrue(favoritos.orEmpty().any { it.id == "c3" })
    }
}

/*
 * Starts the app. It fixes the back-end address, loads or creates a persistent device key,
 * computes a MAC-style identifier and shows the one screen chosen by the pantalla state. The three
 * state fields are shared with the screens: PantallaHome writes pantalla, the login callback
 * writes listaId and pantalla, and the content screens receive listaId and the parental unlock
 * flag. Back on any content screen returns to HOME.
 */
package com.zaltavia.app

import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import java.net.NetworkInterface
import java.util.UUID

/**
 * Arranque de la app: identidad del dispositivo, lista con la que se entró, desbloqueo parental de
 * la sesión y la pantalla que se muestra. Abre en LOGIN; Atrás en una pantalla vuelve a HOME.
 */
class MainActivity : ComponentActivity() {
    /**
     * Read inside setContent, so writing it from any screen recomposes the content and swaps the
     * screen.
     */
    val pantalla = mutableStateOf(Pantalla.LOGIN)
    val listaId = mutableStateOf(0)
    /**
     * Starts false each time the activity is created; it is handed to the screens and not stored
     * in preferences.
     */
    val adultosDesbloqueadosSesion = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only fills a blank base, so a value set before the activity starts is kept.
        if (BackendCvc.urlBase.isBlank()) BackendCvc.urlBase = getString(R.string.url_backend)
        val preferencias = getSharedPreferences("zaltavia", MODE_PRIVATE)
        // Generated once and saved, so later launches read the same key and the back-end sees a
        // stable device.
        val deviceKey = preferencias.getString("device_key", null)
            ?: UUID.randomUUID().toString().also { preferencias.edit().putString("device_key", it).apply() }
        val mac = macDispositivo()
        setContent {
            // Enabled only outside LOGIN and HOME. On those two screens, Back goes to the default
            // activity handling.
            BackHandler(pantalla.value != Pantalla.LOGIN && pantalla.value != Pantalla.HOME) { pantalla.value = Pantalla.HOME }
            when (pantalla.value) {
                Pantalla.HOME -> PantallaHome(pantalla)
                Pantalla.TV_EN_VIVO -> PantallaTvEnVivo(mac, deviceKey, listaId, adultosDesbloqueadosSesion)
                Pantalla.PELICULAS -> PantallaPeliculas(mac, deviceKey, listaId, adultosDesbloqueadosSesion)
                Pantalla.SERIES -> PantallaSeries(mac, deviceKey, listaId, adultosDesbloqueadosSesion)
                Pantalla.PANTALLA_MULTIPLE -> PantallaMultipleGeneralCvc(mac, deviceKey, listaId, adultosDesbloqueadosSesion)
                else -> PantallaLogin(mac, deviceKey) { resultado ->
                    listaId.value = resultado.lista?.id ?: 0
                    // A login result without a lista leaves listaId at 0.
                    pantalla.value = Pantalla.HOME
                }
            }
        }
    }

    // MAC de la primera interfaz que tenga una; si ninguna, una derivada del Android id.
    private fun macDispositivo(): String {
        // Takes the first 6-byte hardware address that is not all zeros. An exception while
        // listing interfaces, or no match, falls back to the hash of the Android id, or of an
        // empty string when that is null.
        val bytes = runCatching {
            NetworkInterface.getNetworkInterfaces().toList().mapNotNull { it.hardwareAddress }.firstOrNull { b -> b.size == 6 && b.any { it != 0.toByte() } }
        }.getOrNull() ?: (Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "").hashCode().let { h ->
            byteArrayOf(2, 0, (h shr 24).toByte(), (h shr 16).toByte(), (h shr 8).toByte(), h.toByte())
        }
        // %02X prints each byte as two uppercase hex digits, with negative bytes as their unsigned
        // value. A hash of 0x12345678 gives 02:00:12:34:56:78.
        return bytes.joinToString(":") { "%02X".format(it) }
    }
}

@Composable
fun PantallaLogin(mac: String, deviceKey: String, alEntrar: (ResultadoLoginCliente) -> Unit) {
    val usuario = remember { mutableStateOf("") }
    val mensaje = remember { mutableStateOf("") }
    val focoUsuario = remember { FocusRequester() }
    val focoEntrar = remember { FocusRequester() }
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(48.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The field and the button share this one key handler, which also gets both focus
        // requesters.
        val teclas = LoginFocusKeyHandler(this, focoUsuario, focoEntrar)
        TextoCvc("CODIGO DE USUARIO", tamano = 24)
        CampoCvc(usuario.value, { usuario.value = it }, Modifier.focusRequester(focoUsuario).onPreviewKeyEvent(teclas))
        BotonCvc("ENTRAR", Modifier.focusRequester(focoEntrar).onPreviewKeyEvent(teclas)) {
            // This text shows until the callback arrives. The callback then replaces it with the
            // error, or leaves it behind when alEntrar changes the screen.
            mensaje.value = "ENTRANDO..."
            loginCliente(mac, deviceKey, usuario.value) { r -> if (r.correcto) alEntrar(r) else mensaje.value = r.mensajeError }
        }
        TextoCvc(mensaje.value)
    }
    // runCatching keeps a focus request that cannot be served from stopping the screen.
    LaunchedEffect(Unit) { runCatching { focoUsuario.requestFocus() } }
}

@Composable
fun PantallaHome(pantalla: MutableState<Pantalla>) {
    val primero = remember { FocusRequester() }
    Column(Modifier.fillMaxSize().background(FONDO_CVC).padding(48.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextoCvc("INICIO", tamano = 24)
        listOf("TV EN VIVO" to Pantalla.TV_EN_VIVO, "PELICULAS" to Pantalla.PELICULAS, "SERIES" to Pantalla.SERIES, "PANTALLA MULTIPLE" to Pantalla.PANTALLA_MULTIPLE)
            .forEachIndexed { i, (texto, destino) ->
                BotonCvc(texto, if (i == 0) Modifier.focusRequester(primero) else Modifier) { pantalla.value = destino }
            }
    }
    // Focus starts on TV EN VIVO, the only button with a requester.
    LaunchedEffect(Unit) { runCatching { primero.requestFocus() } }
}

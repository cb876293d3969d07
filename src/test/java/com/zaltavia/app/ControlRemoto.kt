/*
 * Helpers that drive MainActivity with key presses against the back-end script. BackendPrueba
 * starts the script once, and reglaCvc points BackendCvc at it before the rule is built.
 * ControlRemoto turns words into key events, waits for the screen texts to settle and reads them
 * from the semantics tree. Answers arrive on another thread, so every wait polls while idling the
 * main looper. entrarDemo logs in without any UI and returns the list id.
 */
package com.zaltavia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.robolectric.Shadows.shadowOf

// Levanta una vez el back-end sustituto de stubs/ en un puerto libre de loopback.
object BackendPrueba {
    val url: String by lazy {
        // Port 0 lets the script choose a free port, and readLine blocks until its first output
        // line, of the form LISTO <port>. Being lazy, the value keeps one process for the whole
        // JVM.
        val proceso = ProcessBuilder("python3", "stubs/backend.py", "--port", "0").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { proceso.destroy() })
        "http://127.0.0.1:" + proceso.inputStream.bufferedReader().readLine().removePrefix("LISTO ")
    }
}

// Regla que arranca MainActivity contra el back-end sustituto.
fun reglaCvc(): AndroidComposeTestRule<*, MainActivity> {
    // Set before the rule is built, so the address is already in place when MainActivity starts.
    BackendCvc.urlBase = BackendPrueba.url
    return createAndroidComposeRule<MainActivity>()
}

// Espera (procesando el hilo principal) a que se cumpla la condición: las respuestas llegan de otro hilo.
fun esperarQue(condicion: () -> Boolean) {
    // Polls every 20 ms for up to 10 s, then fails with IllegalStateException. Idling the main
    // looper runs the callbacks that the other thread posted.
    val limite = System.currentTimeMillis() + 10_000
    while (!condicion()) {
        check(System.currentTimeMillis() < limite) { "la condición no se cumplió a tiempo" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Manda teclas de mando y texto a la app y lee los textos de la pantalla. */
class ControlRemoto(private val regla: AndroidComposeTestRule<*, out ComponentActivity>) {
    private val codigos = mapOf(
        "UP" to KeyEvent.KEYCODE_DPAD_UP, "DOWN" to KeyEvent.KEYCODE_DPAD_DOWN, "LEFT" to KeyEvent.KEYCODE_DPAD_LEFT,
        "RIGHT" to KeyEvent.KEYCODE_DPAD_RIGHT, "ENTER" to KeyEvent.KEYCODE_DPAD_CENTER, "BACK" to KeyEvent.KEYCODE_BACK,
        "YELLOW" to KeyEvent.KEYCODE_PROG_YELLOW
    )

    // Cada palabra es una tecla (UP DOWN LEFT RIGHT ENTER BACK YELLOW) o, si no, texto que se escribe.
    fun pulsar(teclas: String) = teclas.split(" ").filter { it.isNotBlank() }.forEach { paso ->
        val codigo = codigos[paso]
        // A word outside the map becomes the virtual keyboard's events for each of its characters,
        // so demo types four letters. A mapped word becomes one DOWN and one UP event with device
        // id -1 and a D-pad source.
        val eventos = if (codigo == null) KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(paso.toCharArray()).toList()
        else listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map { KeyEvent(0, 0, it, codigo, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD) }
        // Touch mode is left before every word, and the events go straight to dispatchKeyEvent on
        // the UI thread.
        regla.runOnUiThread {
            sinModoTactil(regla.activity.window.decorView)
            eventos.forEach { regla.activity.dispatchKeyEvent(it) }
        }
        estable()
    }

    // Un mando real saca la ventana del modo táctil; aquí las teclas no pasan por la raíz de la
    // ventana, así que se avisa a las vistas que escuchan el cambio.
    private fun sinModoTactil(vista: View) = ViewTreeObserver::class.java
        .getDeclaredMethod("dispatchOnTouchModeChanged", Boolean::class.java)
        .apply { isAccessible = true }.invoke(vista.viewTreeObserver, false)

    /**
     * Reads the unmerged tree. Each node gives its editable text, else its test tag, else all of
     * its Text values, so a node with both a tag and text shows only the tag.
     */
    fun textos(): List<String> {
        regla.waitForIdle()
        val propiedades = listOf(SemanticsProperties.Text, SemanticsProperties.EditableText, SemanticsProperties.TestTag)
        return regla.onAllNodes(SemanticsMatcher("texto") { n -> propiedades.any { it in n.config } }, true)
            .fetchSemanticsNodes().flatMap { n ->
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) }
                    ?: n.config.getOrNull(SemanticsProperties.TestTag)?.let { listOf(it) }
                    ?: n.config[SemanticsProperties.Text].map { it.text }
            }
    }

    /**
     * Returns the first focused node's editable text, else its Text values joined with commas,
     * else an empty string when nothing is focused.
     */
    fun enfocado(): String = regla.onAllNodes(isFocused()).fetchSemanticsNodes().firstOrNull()?.config?.let { c ->
        c.getOrNull(SemanticsProperties.EditableText)?.text ?: c.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
    } ?: ""

    // Espera a que los textos dejen de cambiar: las respuestas del back-end llegan de otro hilo.
    fun estable() {
        // Needs four reads in a row that equal the previous one, 40 ms apart, so at least 160 ms
        // without change. After 10 s it returns quietly instead of failing.
        var antes = textos()
        var iguales = 0
        val limite = System.currentTimeMillis() + 10_000
        while (iguales < 4 && System.currentTimeMillis() < limite) {
            Thread.sleep(40)
            val ahora = textos()
            iguales = if (ahora == antes) iguales + 1 else 0
            antes = ahora
        }
    }

    // Entra con el código demo y abre la entrada del menú de inicio que está "abajo" veces más abajo.
    fun abrirDesdeInicio(abajo: Int) {
        pulsar("demo DOWN ENTER")
        esperarTexto("PANTALLA MULTIPLE")
        pulsar("DOWN ".repeat(abajo) + "ENTER")
    }

    fun esperarTexto(texto: String) = esperarQue { textos().any { texto in it } }

    fun guardarPng(ruta: String) {
        val vista = regla.activity.window.decorView
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        regla.runOnUiThread { vista.draw(Canvas(imagen)) }
        File(ruta).apply { parentFile?.mkdirs() }.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

// Registra el dispositivo en la lista demo del back-end sustituto y devuelve su id.
fun entrarDemo(mac: String, deviceKey: String): Int {
    // Zero means no answer yet. A reply without a list stores -1, so the wait ends either way and
    // -1 is returned.
    BackendCvc.urlBase = BackendPrueba.url
    var lista = 0
    loginCliente(mac, deviceKey, "demo") { lista = it.lista?.id ?: -1 }
    esperarQue { lista != 0 }
    return lista
}

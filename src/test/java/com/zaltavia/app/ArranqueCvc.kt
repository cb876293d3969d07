/*
 * Runs the app by hand: the rule opens MainActivity against the local back-end, then each
 * space-separated step from the teclas property is pressed. After each step it prints the screen
 * texts and the focused node, and at the end it saves the final screen as a PNG.
 */
package com.zaltavia.app

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * El anfitrión de la app aquí: abre MainActivity contra el back-end sustituto, pulsa las teclas de
 * -Dteclas="..." (ver ControlRemoto.pulsar), imprime los textos de la pantalla tras cada paso y
 * guarda target/pantalla.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArranqueCvc {
    @get:Rule
    val regla = reglaCvc()

    @Test
    fun arranca() {
        val control = ControlRemoto(regla)
        control.estable()
        println("== inicio: " + control.textos())
        // A missing or blank property gives no steps, so only the first texts and the PNG come
        // out.
        System.getProperty("teclas", "").split(" ").filter { it.isNotBlank() }.forEach { paso ->
            control.pulsar(paso)
            println("== $paso: " + control.textos() + " [foco: " + control.enfocado() + "]")
        }
        control.guardarPng("target/pantalla.png")
    }
}

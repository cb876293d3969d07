/*
 * Shared Compose building blocks for a remote-driven interface: colored text, buttons and
 * single-line fields whose background shows focus, a remote image with a color placeholder, and a
 * video surface. BotonCvc and CampoCvc track their own focus flag in local state and pick colors
 * from it, with focus winning over the active highlight. VideoCvc ties one ExoPlayer to each URL
 * through remember and points it at an Android SurfaceView inside an AspectRatioFrameLayout.
 */
package com.zaltavia.app

import android.graphics.Bitmap
import android.view.SurfaceView
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Colores planos: fondo oscuro, elemento normal, elemento activo y el foco bien visible.
val FONDO_CVC = Color(0xFF101820)
val NORMAL_CVC = Color(0xFF26323E)
val ACTIVO_CVC = Color(0xFF1F5F8B)
val FOCO_CVC = Color(0xFFFFC107)

// Lo que los reproductores piden a la ventana mientras se muestran: sin barras del sistema.
@Suppress("DEPRECATION")
const val PANTALLA_COMPLETA_CVC = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

@Composable
fun TextoCvc(texto: String, modifier: Modifier = Modifier, color: Color = Color.White, tamano: Int = 18) =
    BasicText(texto, modifier, style = TextStyle(color = color, fontSize = tamano.sp))

@Composable
fun BotonCvc(texto: String, modifier: Modifier = Modifier, activo: Boolean = false, onClick: () -> Unit) {
    // Set by onFocusChanged. Both the background and the text color read it, so a focused button
    // shows the FOCO_CVC block with black text whatever activo says.
    var enfocado by remember { mutableStateOf(false) }
    Box(
        modifier.onFocusChanged { enfocado = it.isFocused }
            .background(if (enfocado) FOCO_CVC else if (activo) ACTIVO_CVC else NORMAL_CVC)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) { TextoCvc(texto, color = if (enfocado) Color.Black else Color.White) }
}

@Composable
fun CampoCvc(valor: String, alCambiar: (String) -> Unit, modifier: Modifier = Modifier) {
    var enfocado by remember { mutableStateOf(false) }
    val focos = LocalFocusManager.current
    BasicTextField(
        valor, alCambiar,
        // Una sola línea: Arriba y Abajo mueven el foco, venga la tecla de un mando o de un teclado.
        modifier.onFocusChanged { enfocado = it.isFocused }
            .onPreviewKeyEvent { e ->
                e.type == KeyEventType.KeyDown && when (e.key) {
                    // moveFocus returns whether focus moved, so when nothing lies below, the key
                    // is not consumed and the field handles it. Only KeyDown is checked, so key
                    // releases always pass through.
                    Key.DirectionDown -> focos.moveFocus(FocusDirection.Down)
                    Key.DirectionUp -> focos.moveFocus(FocusDirection.Up)
                    else -> false
                }
            }
            .background(if (enfocado) FOCO_CVC else NORMAL_CVC)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        singleLine = true,
        textStyle = TextStyle(color = if (enfocado) Color.Black else Color.White, fontSize = 18.sp),
        cursorBrush = SolidColor(Color.Black)
    )
}

// Logo o portada remota; mientras no hay imagen, un bloque de color.
@Composable
fun ImagenCvc(url: String, cargar: suspend (String) -> Bitmap?, modifier: Modifier = Modifier) {
    // Keyed on url, so a new address starts again from no image instead of showing the previous
    // one.
    var imagen by remember(url) { mutableStateOf<Bitmap?>(null) }
    // A blank url is never loaded, and a null from cargar leaves the placeholder block in place.
    LaunchedEffect(url) { if (url.isNotBlank()) imagen = cargar(url) }
    imagen?.let { Image(it.asImageBitmap(), null, modifier) } ?: Box(modifier.background(ACTIVO_CVC))
}

// El vídeo de todas las pantallas: un ExoPlayer por URL, liberado al irse, en un marco con el modo de imagen.
@Composable
fun VideoCvc(url: String, modifier: Modifier = Modifier, inicioMs: Long = 0L, modo: ModoImagenCvc = ModoImagenCvc.AJUSTAR, alCrear: (ExoPlayer) -> Unit = {}) {
    val contexto = LocalContext.current
    // A new player is built only when url changes. inicioMs is read only then, so changing it for
    // the same url does not seek.
    val jugador = remember(url) {
        ExoPlayer.Builder(contexto).build().apply {
            setMediaItem(MediaItem.fromUri(url), inicioMs)
            prepare()
            playWhenReady = true
        }.also(alCrear)
    }
    // Keyed on the player, so the effect for the old player is disposed when a new url builds a
    // new one.
    DisposableEffect(jugador) { ExoPlayerDisposable(jugador) }
    // The factory runs once per view and adds exactly one SurfaceView, which the update block
    // later fetches as child 0. The test tag carries the url and the start position.
    AndroidView({ AspectRatioFrameLayout(it).apply { addView(SurfaceView(it)) } }, modifier.scale(modo.escala).testTag("video $url @$inicioMs")) { marco ->
        marco.resizeMode = modo.resizeMode
        // The update block reruns on recomposition, so the surface is re-attached to whichever
        // player the current url produced.
        jugador.setVideoSurfaceView(marco.getChildAt(0) as SurfaceView)
    }
}

package com.zaltavia.app

import androidx.media3.ui.AspectRatioFrameLayout

// resizeMode values follow the player's AspectRatioFrameLayout modes (0 fit, 3 fill, 4 zoom)
enum class ModoImagenCvc(val etiqueta: String, val resizeMode: Int, val escala: Float) {
    AJUSTAR("AJUSTAR", AspectRatioFrameLayout.RESIZE_MODE_FIT, 1f),
    /**
     * Same resizeMode as AJUSTAR; only the 0.88 scale sets them apart.
     */
    COMPACTO("COMPACTO", AspectRatioFrameLayout.RESIZE_MODE_FIT, .88f),
    LLENAR("LLENAR", AspectRatioFrameLayout.RESIZE_MODE_FILL, 1f),
    ZOOM("ZOOM", AspectRatioFrameLayout.RESIZE_MODE_ZOOM, 1f);
}

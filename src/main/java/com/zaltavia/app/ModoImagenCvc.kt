package com.zaltavia.app

// resizeMode values follow the player's AspectRatioFrameLayout modes (0 fit, 3 fill, 4 zoom)
enum class ModoImagenCvc(val etiqueta: String, val resizeMode: Int, val escala: Float) {
    AJUSTAR("AJUSTAR", 0, 1f),
    /**
     * Same resizeMode as AJUSTAR; only the 0.88 scale sets them apart.
     */
    COMPACTO("COMPACTO", 0, .88f),
    LLENAR("LLENAR", 3, 1f),
    ZOOM("ZOOM", 4, 1f);
}

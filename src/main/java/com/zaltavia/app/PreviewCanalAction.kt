/*
 * Previews a live channel. It marks the channel as selected, then either promotes an already
 * authorized preview to playback or requests authorization for a new one. The request goes through
 * autorizarReproduccionLive with the device identifiers, the current listaId and the channel id.
 * Its callback either fills canalPreview and urlPreview or clears them. autorizandoReproduccion
 * serves as a single in-flight guard shared with that callback.
 */
package com.zaltavia.app

import android.util.Log
import androidx.compose.runtime.MutableState

class PreviewCanalAction(
    val canal: CanalTvReal,
    val macDispositivo: String,
    val deviceKey: String,
    val nivelCanalesLiveActivo: MutableState<Boolean>,
    val canalSeleccionado: MutableState<CanalTvReal?>,
    val canalPreview: MutableState<CanalTvReal?>,
    val urlPreview: MutableState<String>,
    val canalReproduciendo: MutableState<CanalTvReal?>,
    val urlReproduccion: MutableState<String>,
    val mensajeEstado: MutableState<String>,
    val autorizandoReproduccion: MutableState<Boolean>,
    val listaId: MutableState<Int>
    ) : () -> Unit {
    override fun invoke() {
        nivelCanalesLiveActivo.value = true
        canalSeleccionado.value = canal

        // A preview already authorized for this channel is promoted to playback directly
        if (canalPreview.value?.id == canal.id && urlPreview.value.isNotBlank()) {
            canalReproduciendo.value = canal
            urlReproduccion.value = urlPreview.value
            mensajeEstado.value = "REPRODUCIENDO ${canal.nombre}"
        } else if (!autorizandoReproduccion.value && listaId.value > 0) {
            autorizandoReproduccion.value = true
            mensajeEstado.value = "CARGANDO VISTA PREVIA..."

            Log.d("ZALTAVIA_PLAY", "Preview canal: ${canal.nombre} id=${canal.id}")

            autorizarReproduccionLive(
                macDispositivo,
                deviceKey,
                listaId.value,
                canal.id
            ) { resultadoPreview ->
                autorizandoReproduccion.value = false
                if (resultadoPreview.correcto) {
                    canalPreview.value = canal
                    urlPreview.value = resultadoPreview.url
                    mensajeEstado.value = "VISTA PREVIA • ${canal.nombre}"
                } else {
                    // Clearing both preview fields stops the promotion branch above from reusing a
                    // stale URL for this channel.
                    urlPreview.value = ""
                    canalPreview.value = null
                    mensajeEstado.value =
                        if (resultadoPreview.mensajeError.isNotBlank()) {
                            "ERROR: ${resultadoPreview.mensajeError}"
                        } else {
                            "NO SE PUDO AUTORIZAR EL CANAL"
                        }
                    Log.e("ZALTAVIA_PLAY", "Falló autorización preview: ${resultadoPreview.mensajeError}")
                }
            }
        }
    }
}

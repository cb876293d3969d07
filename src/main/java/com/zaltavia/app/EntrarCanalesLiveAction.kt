/*
 * Wraps entrarCanalesLive as a no-argument callback. It captures the coroutine scope, the channel
 * state, the list scroll state and the focus requesters at construction, then passes them through
 * unchanged on each call.
 */
package com.zaltavia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class EntrarCanalesLiveAction(
    val scopeNavegacionLive: CoroutineScope,
    val canales: MutableState<List<CanalTvReal>>,
    val canalRetornoLiveId: MutableState<String>,
    val canalSeleccionado: MutableState<CanalTvReal?>,
    val nivelCanalesLiveActivo: MutableState<Boolean>,
    val listaCanalesState: LazyListState,
    val focosCanalesLive: List<FocusRequester>
    ) : () -> Unit {
    override fun invoke() {
        // The MutableState objects are held by reference, so the call reads their values as of
        // invocation time.
        entrarCanalesLive(scopeNavegacionLive, canales, canalRetornoLiveId, canalSeleccionado, nivelCanalesLiveActivo, listaCanalesState, focosCanalesLive)
    }
}

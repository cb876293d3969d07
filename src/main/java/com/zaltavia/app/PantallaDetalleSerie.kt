package com.zaltavia.app

import androidx.compose.runtime.MutableState

fun `PantallaDetalleSerie$lambda$974`(temporadaSeleccionada: MutableState<TemporadaSerieReal?>, t: TemporadaSerieReal) {
    temporadaSeleccionada.value = t
}

/*
 * One audio choice: group and track indices, a label, and flags for selected and compatible.
 */
package com.zaltavia.app

data class OpcionAudioCvc(val grupoIndice: Int, val pistaIndice: Int, val nombre: String, val seleccionada: Boolean, val compatible: Boolean)

/*
 * Ten named screen values, whose ordinals follow the declaration order shown here.
 */
package com.zaltavia.app

enum class Pantalla { INICIO, LOGIN, USUARIOS, EDITAR_PERFIL, MAC, HOME, PANTALLA_MULTIPLE, TV_EN_VIVO, PELICULAS, SERIES }

/*
 * Local access profile where tipo and nombre are required; usuario defaults to empty, listaId to 0
 * and lista to null.
 */
package com.zaltavia.app

data class PerfilAccesoLocal(val tipo: String, val nombre: String, val usuario: String = "", val listaId: Int = 0, val lista: ListaDispositivo? = null)

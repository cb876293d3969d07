package com.zaltavia.app

internal class ItemsIndexedTypeLambda(
    private val items: List<*>
) : (Int) -> Any? {
    // Solo accede al elemento; el tipo de contenido es siempre nulo.
    override fun invoke(index: Int): Any? {
        // Reading still throws for an index out of range.
        items[index]
        return null
    }
}

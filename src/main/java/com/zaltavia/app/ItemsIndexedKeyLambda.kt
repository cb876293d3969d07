/*
 * Turns a key function that takes an index and an element into a lookup that needs only the index.
 */
package com.zaltavia.app

internal class ItemsIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}

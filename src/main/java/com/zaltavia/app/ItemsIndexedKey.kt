/*
 * Turns a two-argument key function into an index-only one by looking up items[index].
 */
package com.zaltavia.app

class ItemsIndexedKey(
    val key: Function2<Int, Any?, Any?>,
    val items: List<Any?>
    ) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}

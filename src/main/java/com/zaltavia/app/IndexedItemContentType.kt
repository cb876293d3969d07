/*
 * Returns null as the content type for any index, after reading items[index].
 */
package com.zaltavia.app

class IndexedItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

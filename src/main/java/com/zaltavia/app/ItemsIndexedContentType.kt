package com.zaltavia.app

class ItemsIndexedContentType(
    val items: List<Any?>
    ) : (Int) -> Any? {
    /**
     * Reading items[index] still throws for an out-of-range index. The result is always null.
     */
    override fun invoke(index: Int): Any? {
        // Default content type: items carry no type
        items[index]
        return null
    }
}

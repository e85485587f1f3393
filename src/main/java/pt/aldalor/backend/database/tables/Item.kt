/*
 * Base fields of agenda and info rows, each stored in its subclass's own table.
 */
package pt.aldalor.backend.database.tables

import com.j256.ormlite.field.DatabaseField

/**
 * What agenda and info items share. images holds the links the back office sends with the item;
 * the sync stores them as ImageItem rows.
 */
open class Item {
    /**
     * With id = true, the back office's id is the key, so createOrUpdate matches the same item on
     * every sync.
     */
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField
    var title: String? = null
    @DatabaseField
    var text: String? = null

    /**
     * Has no DatabaseField, so it is set only on items freshly parsed from the back office.
     */
    var images: List<String>? = null
}

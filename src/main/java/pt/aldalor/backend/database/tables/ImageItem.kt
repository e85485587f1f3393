/*
 * One stored image link, tied to an item by itemId and itemType. replaceImages writes these rows
 * and lookupFirstImageFor reads them.
 */
package pt.aldalor.backend.database.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** An image of an item; itemType is the item's class name, as agenda and info ids may repeat. */
@DatabaseTable
class ImageItem {
    /**
     * Generated on insert, so rows number in insertion order.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    @DatabaseField
    var itemId: Int = 0
    @DatabaseField
    var itemType: String? = null
    @DatabaseField
    var sourceLink: String? = null
}

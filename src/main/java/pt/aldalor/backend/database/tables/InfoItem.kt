/*
 * One info row. Its theme selects it in getInfos, and its category names its page in
 * ViewPagerWithList.
 */
package pt.aldalor.backend.database.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** An info item of one theme (speakers, presentations, sponsors...), grouped by category. */
@DatabaseTable
class InfoItem : Item() {
    @DatabaseField
    var theme: String? = null
    /**
     * Defaults to "", so an item stored without a category lands on a page with an empty title.
     */
    @DatabaseField
    var category: String = ""
}

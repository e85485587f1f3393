/*
 * Keeps the app's SQLite database through OrmLite, with one table each for CalendarItem, InfoItem
 * and ImageItem, created on the first open and reached through the three DAOs. The back office
 * sync writes items through the DAOs and replaceImages. The screens read them back through the
 * day, theme and first-image queries. Images are tied to items by id and simple class name, so
 * every writer and reader must use the same class name as itemType.
 */
package pt.aldalor.backend.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.backend.database.tables.ImageItem
import pt.aldalor.backend.database.tables.InfoItem
import pt.aldalor.backend.database.tables.Item

/** The local copy of the back office's agenda, infos and their images. */
class DatabaseHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "encontros.db", null, 1) {

    /**
     * Keys are Int, matching Item.id, which holds the back office's id rather than a generated
     * one.
     */
    val calendarDao: Dao<CalendarItem, Int> = getDao(CalendarItem::class.java)
    val infoDao: Dao<InfoItem, Int> = getDao(InfoItem::class.java)
    /**
     * Unlike the item DAOs, these keys are the generated row ids, not item ids.
     */
    val imageDao: Dao<ImageItem, Int> = getDao(ImageItem::class.java)

    /**
     * Runs only when the database file is first created at version 1, so this is where the three
     * tables come to exist.
     */
    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTable(connectionSource, CalendarItem::class.java)
        TableUtils.createTable(connectionSource, InfoItem::class.java)
        TableUtils.createTable(connectionSource, ImageItem::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
    }

    /** The day's events in the location, or in every location when it is null, by start. */
    fun getCurrentCalendarEvents(location: String?, day: String?): List<CalendarItem> {
        // Ascending startTime sorts in time order because the stored "yyyy-MM-dd'T'HH:mm:ss"
        // strings compare like times. SelectArg binds the day as a query argument, to be compared
        // with CalendarItem.day, e.g. "2020-05-02".
        val where = calendarDao.queryBuilder().orderBy("startTime", true).where().eq("day", SelectArg(day))
        // A null location leaves only the day filter, so events from every room come back.
        if (location != null) {
            where.and().eq("location", SelectArg(location))
        }
        return where.query()
    }

    /**
     * Rows of one theme, e.g. "ORADORES", lowest id first. DetailedList and ViewPagerWithList map
     * a row's position to an index in this list.
     */
    fun getInfos(theme: String): List<InfoItem> =
        infoDao.queryBuilder().orderBy("id", true).where().eq("theme", SelectArg(theme)).query()

    /** Replaces the stored images of an item with the given links. */
    fun replaceImages(itemId: Int, itemType: String, links: List<String>) {
        // Deleting before inserting means a repeated sync of the same item never doubles its
        // images. An empty links list only deletes, which is how deleted items lose theirs.
        val delete = imageDao.deleteBuilder()
        delete.where().eq("itemId", SelectArg(itemId)).and().eq("itemType", SelectArg(itemType))
        delete.delete()
        for (link in links) {
            // Each new row gets the next generated id, so the ids follow the order of links, and
            // lookupFirstImageFor relies on that order.
            val image = ImageItem()
            image.itemId = itemId
            image.itemType = itemType
            image.sourceLink = link
            imageDao.create(image)
        }
    }

    /**
     * Gives the lowest-id image of the item. For example, an InfoItem with id 7 matches the first
     * row with itemId 7 and itemType "InfoItem". A null item gives null without a query.
     */
    fun lookupFirstImageFor(item: Item?): ImageItem? {
        if (item == null) {
            return null
        }
        return imageDao.queryBuilder().orderBy("id", true).where()
            .eq("itemId", SelectArg(item.id)).and().eq("itemType", SelectArg(item.javaClass.simpleName)).queryForFirst()
    }
}

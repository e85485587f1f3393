/*
 * Describes an agenda table row and turns its stored start and end strings into the forms the
 * screens show. Each getter parses with BackOffice.dateFormat on every call, so a time not in that
 * format makes parse throw there.
 */
package pt.aldalor.backend.database.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.text.SimpleDateFormat
import java.util.Locale
import pt.aldalor.backend.services.BackOffice

/** An agenda event; startTime and endTime come in the back office's date format. */
@DatabaseTable
class CalendarItem : Item() {
    @DatabaseField
    var startTime: String? = null
    @DatabaseField
    var endTime: String? = null
    @DatabaseField
    var location: String? = null
    @DatabaseField
    var videoLink: String? = null
    /** BackOffice.dayFormat of startTime, set by the sync: the key of the day's queries. */
    @DatabaseField
    var day: String? = null

    /**
     * For example, "2020-05-02T09:30:00" gives "02/05/2020".
     */
    val startDate: String
        get() = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(BackOffice.dateFormat.parse(startTime))

    /**
     * The same example gives "09:30" in 24-hour form.
     */
    val startHour: String
        get() = SimpleDateFormat("HH:mm", Locale.getDefault()).format(BackOffice.dateFormat.parse(startTime))

    /**
     * Milliseconds since the epoch, read in the device's default time zone.
     */
    val endTimeInMillis: Long
        get() = BackOffice.dateFormat.parse(endTime).time
}

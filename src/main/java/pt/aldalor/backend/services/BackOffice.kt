/*
 * Talks to the back office through Retrofit with Gson and brings its data into the local database.
 * sync first copies the params into the preferences, then runs syncTable for the agenda and for
 * each info theme. Each syncTable pages through the changes since its own stored date, writes and
 * deletes rows along with their images, and stores the new date only after every page has come
 * back. The notification calls wrap small JSON bodies and go through fetch. Every call blocks the
 * calling thread.
 */
package pt.aldalor.backend.services

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.j256.ormlite.dao.Dao
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import pt.aldalor.backend.database.tables.Item
import pt.aldalor.encontros_primavera_2020.App
import pt.aldalor.encontros_primavera_2020.BuildConfig
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Page size of every paged request. A page with fewer updates than this ends the paging loop.
 */
const val RECORDS = 10
const val LANGUAGE = "pt"
/**
 * The date a table's first request sends when no sync date is stored yet.
 */
const val FIRST_SYNC_DATE = "2000-01-01T00:00:00"

/**
 * The app's client of the back office. Its calls block, so they run off the main thread.
 */
class BackOffice(baseUrl: String) {

    val api: APIInterface = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create()).build().create(APIInterface::class.java)

    /** The day key that agenda rows hold and the day queries compare. */
    val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Sends {"token": token, "platform": "android"}, and the answer is dropped.
     */
    fun postNotificationToken(token: String) {
        val json = JsonObject()
        json.addProperty("token", token)
        json.addProperty("platform", "android")
        fetch(api.postNotificationToken(json))
    }

    /**
     * The body comes from idsJson, e.g. ids 3 and 5 give {"ids":[3,5]}.
     */
    fun postNotificationDeliveryReport(ids: IntArray) {
        fetch(api.postNotificationDeliveryReport(idsJson(ids)))
    }

    /**
     * A single id is sent in the same list shape, e.g. 4 gives {"ids":[4]}.
     */
    fun postNotificationReadReport(id: Int) {
        fetch(api.postNotificationReadReport(idsJson(intArrayOf(id))))
    }

    private fun idsJson(ids: IntArray): JsonObject {
        val json = JsonObject()
        json.add("ids", Gson().toJsonTree(ids))
        return json
    }

    /** The call's answer, or null when it is refused or the back office can't be reached. */
    fun <T> fetch(call: Call<T>): T? = try {
        // Retrofit gives a null body for a non-2xx answer, so refusals and network errors both end
        // as null. Exceptions other than IOException still pass up to the caller.
        call.execute().body()
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    /**
     * Stores the params in the preferences as PARAMS_<Name>, then the agenda's and each theme's
     * infos' updates and deletes since the date the last sync got back.
     */
    fun sync() {
        // These requests skip fetch, so a failure or an empty body throws out of sync, and
        // LoadingScreen catches it.
        val editor = App.instance.preferences.edit()
        for (param in api.getParamsItem().execute().body()!!) {
            // A param named e.g. "X" is stored under "PARAMS_X". Both Name and Value must be
            // present strings, or asString throws.
            editor.putString("PARAMS_" + param.asJsonObject["Name"].asString, param.asJsonObject["Value"].asString)
        }
        editor.apply()

        val database = App.instance.database
        // The day key is derived before the rows are written. For example, startTime
        // "2020-05-02T09:30:00" gives day "2020-05-02", which getCurrentCalendarEvents compares.
        syncTable("SYNC_DATE_AGENDA", database.calendarDao, { date, page -> api.getCalendar(date, page, RECORDS, LANGUAGE) }) {
            it.updates.onEach { item -> item.day = dayFormat.format(dateFormat.parse(item.startTime)) }
        }
        // Each theme keeps its own date key, e.g. "SYNC_DATE_INFO_ORADORES", so the themes advance
        // independently.
        for (theme in BuildConfig.THEMES_ARRAY_NOT_PARSED) {
            syncTable("SYNC_DATE_INFO_$theme", database.infoDao, { date, page -> api.getInfos(date, theme, page, RECORDS, LANGUAGE) }) { it.updates }
        }
    }

    private fun <T : Item, U : APIInterface.UpdatesAndDeletes> syncTable(
        key: String, dao: Dao<T, Int>, request: (String, Int) -> Call<U>, updates: (U) -> List<T>
    ) {
        val preferences = App.instance.preferences
        // Read once, so every page of this run asks for changes since the same date.
        val date = preferences.getString(key, FIRST_SYNC_DATE)!!
        // Gives "CalendarItem" or "InfoItem", the same name lookupFirstImageFor takes from an
        // item's class.
        val itemType = dao.dataClass.simpleName
        var page = 1
        var response: U
        // Paging ends on the first page with fewer updates than RECORDS. For example, 23 updates
        // come as pages of 10, 10 and 3. Exactly 20 updates need a third, empty page. Deletes
        // never extend the loop.
        do {
            // Pages start at 1. A failed request or an empty body throws here, before the date is
            // saved, so the next sync asks again from the old date.
            response = request(date, page++).execute().body()!!
            val items = updates(response)
            for (item in items) {
                // createOrUpdate keys on the back office id, so an item sent twice is updated
                // rather than duplicated.
                dao.createOrUpdate(item)
                App.instance.database.replaceImages(item.id, itemType, item.images ?: emptyList())
            }
            // Deleted ids lose their image rows as well.
            for (delete in response.deletes) {
                dao.deleteById(delete.id)
                App.instance.database.replaceImages(delete.id, itemType, emptyList())
            }
        } while (items.size == RECORDS)
        // Only the last page's date is kept, and it becomes the starting date of the next sync.
        preferences.edit().putString(key, response.date).apply()
    }

    /**
     * Shared by all instances, so CalendarItem can parse dates without holding a BackOffice.
     */
    companion object {
        /** The back office's date format. */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        /**
         * For example, 02/05/2020 09:30.
         */
        val dateAndTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
    }
}

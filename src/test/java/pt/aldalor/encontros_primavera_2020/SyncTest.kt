/*
 * Checks what a start-up sync with BackOfficeStub leaves in the database and preferences, and that
 * the app still opens when no server answers. It also checks that a later sync applies only
 * changes and deletes made since the previous sync, and how API model classes format the dates set
 * on them.
 */
package pt.aldalor.encontros_primavera_2020

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import pt.aldalor.backend.services.APIInterface
import pt.aldalor.encontros_primavera_2020.main_menu.MainMenu

class SyncTest : StubbedTest() {

    @Test
    fun startSyncsTheBackOfficeThenShowsTheMainMenu() {
        val activity = startApp()

        assertTrue(activity.screen() is MainMenu)
        val database = App.instance.database
        // Twelve events come in two pages of ten.
        assertEquals(12, database.calendarDao.countOf())
        assertEquals(listOf("Ana Silva", "Rui Costa", "Marta Sousa"), database.getInfos("ORADORES").map { it.title })
        assertEquals("https://www.example.org/encontros", App.instance.preferences.getString("PARAMS_WEBVIEWLINK", ""))
        // Stored image links are full URLs on the local server, not bare image names.
        assertEquals("http://127.0.0.1:8765/Images/purple.png", database.lookupFirstImageFor(database.infoDao.queryForId(1))!!.sourceLink)
    }

    @Test
    fun withoutTheBackOfficeTheAppOpensWithWhatItHas() {
        // Stopping the server before start makes every request fail, yet start still ends in the
        // menu.
        stub.stop()
        assertTrue(startApp().screen() is MainMenu)
    }

    @Test
    fun aSecondSyncBringsOnlyWhatChangedAndRemovesDeletes() {
        val database = App.instance.database
        App.instance.backOffice.sync()
        // A local edit of an unchanged event stays: the second sync does not send that event again.
        val unchanged = database.calendarDao.queryForId(1)
        unchanged.title = "local"
        database.calendarDao.update(unchanged)
        // Changing an event and deleting an info on the server stamps them with the current time,
        // so the second sync picks them up.
        stub.change("agenda", 2, "title", "Novo título")
        stub.delete("infos", 6)

        App.instance.backOffice.sync()

        assertEquals("local", database.calendarDao.queryForId(1).title)
        assertEquals("Novo título", database.calendarDao.queryForId(2).title)
        assertNull(database.infoDao.queryForId(6))
        // Deleting an info also removes the images stored for it.
        assertEquals(0, database.imageDao.queryForEq("itemId", 6).size)
    }

    @Test
    fun modelDatesAreShownInTheAppsFormats() {
        val comment = APIInterface.Comment()
        comment.createdOn = "2020-06-17T09:30:00"
        val rating = APIInterface.Rating()
        rating.lastUpdt = "2020-06-18T10:00:00"

        // A date set in the server's format reads back in display form: day/month/year and time
        // for a comment, day/month only for a rating.
        assertEquals("17/06/2020 09:30", comment.createdOn)
        assertEquals("18/06", rating.lastUpdt)
    }
}

/*
 * Starts the app through StubbedTest and collects the visible texts from the window's decor view,
 * printing them. It then draws the same view into a bitmap and writes that bitmap out as a PNG.
 * Robolectric's native graphics mode is what makes the drawing produce real pixels.
 */
package pt.aldalor.encontros_primavera_2020

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.FileOutputStream
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start example, not run by the test command: starts the app against the back office
 * stand-in, prints the texts of the main menu that shows and saves its screenshot in target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample : StubbedTest() {

    /**
     * Walks the tree depth first, so texts come out in child order. Hidden TextViews are skipped,
     * and a TextView subclass such as a Button counts as text.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val root = startApp().window.decorView
        println("Main menu: " + texts(root).joinToString(" | "))
        val screenshot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(screenshot))
        // The path is relative to the working directory, and the stream fails if the target folder
        // does not exist.
        FileOutputStream("target/main_menu.png").use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/main_menu.png")
    }
}

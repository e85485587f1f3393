/*
 * Exercises the networking section. It covers profile login against the users served by
 * BackOfficeStub, the users list that needs a stored user name, and the QR reader fed with a
 * synthetic camera frame. Messages are read from the latest alert dialog. idleUntil waits for
 * answers that arrive from background network work.
 */
package pt.aldalor.encontros_primavera_2020

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pt.aldalor.encontros_primavera_2020.networking.QRreader

class NetworkingTest : StubbedTest() {

    private fun openNetworking(): MainActivity {
        val activity = startApp()
        click(activity.findViewById(R.id.line1_bt4))
        return activity
    }

    /**
     * Reads the message of the most recently shown alert dialog, whichever screen showed it.
     */
    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun aLoginWithTheRightPasswordShowsTheProfileAndAWrongOneIsRefused() {
        val activity = openNetworking()
        click(activity.findViewById(R.id.perfil))
        click(activity.findViewById(R.id.login))
        // With empty fields, the dialog shows right after the click, with no waiting.
        assertEquals("Preencha o e-mail e a palavra-passe", dialogMessage())
        activity.findViewById<EditText>(R.id.email).setText("ana@example.org")
        activity.findViewById<EditText>(R.id.password).setText("errada")
        click(activity.findViewById(R.id.login))
        // The wrong-password dialog comes only after the login answer returns, so the test waits
        // until the dialog text differs from the previous one.
        idleUntil { dialogMessage() != "Preencha o e-mail e a palavra-passe" }
        assertEquals("E-mail ou palavra-passe errados", dialogMessage())

        activity.findViewById<EditText>(R.id.password).setText("primavera")
        click(activity.findViewById(R.id.login))
        val profile = activity.findViewById<TextView>(R.id.profile)
        // The profile text is filled only once the login answer arrives, so empty text means not
        // yet.
        idleUntil { profile.text.isNotEmpty() }
        assertEquals("Ana Silva\nana@example.org", profile.text.toString())
        // The id of the logged-in user is kept in preferences.
        assertEquals(1, App.instance.preferences.getInt("UserID", 0))
    }

    @Test
    fun theNetworkAsksForALoginThenListsTheUsers() {
        val activity = openNetworking()
        click(activity.findViewById(R.id.rede))
        assertEquals("Inicie sessão no seu perfil para aceder à rede", dialogMessage())

        // A stored user name is what lets the network screen count as logged in.
        App.instance.preferences.edit().putString("Username", "Ana Silva").apply()
        click(activity.findViewById(R.id.rede))
        val list = activity.findViewById<ListView>(R.id.list)
        idleUntil { list.adapter != null }
        assertEquals(mapOf("name" to "Ana Silva", "contacts" to "ana@example.org  910000001"), list.adapter.getItem(0))
        // The two contact fields are joined by two spaces, and a user without contacts gives an
        // empty string.
        assertEquals(mapOf("name" to "Rui Costa", "contacts" to ""), list.adapter.getItem(1))
    }

    /** Opens the reader from the menu and hands its camera a frame showing a QR code of the text. */
    private fun scan(text: String): QRreader {
        // Granting the camera permission first lets the reader use the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = openNetworking()
        click(activity.findViewById(R.id.qrcode))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(QRreader::class.java.name, intent.component!!.className)
        // The reader is built from the exact intent the menu fired, so it gets whatever extras the
        // app passed.
        val reader = Robolectric.buildActivity(QRreader::class.java, intent).setup().get()
        val preview = reader.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as SurfaceView
        // Robolectric's fake surface holder never creates a surface by itself, so its registered
        // callbacks are told here. After this, the reader's camera must be set.
        shadowOf(preview).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(preview.holder) }

        val camera: Camera = reader.camera!!
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // The frame has the size of a YUV 4:2:0 preview frame: a luminance plane of width times
        // height bytes plus half as much colour data. For example, 640x480 gives 460800 bytes.
        // Every byte starts at 127.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 127 }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Only the luminance plane is drawn. A dark module becomes 0 and a light one becomes
            // -1, the signed byte for 255, so the code reads as black on white.
            frame[y * size.width + x] = if (code[x, y]) 0 else -1
        }
        // Hands the frame to the preview callback the reader registered, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame)
        return reader
    }

    @Test
    fun theQrReaderOpensALinkAndShowsOtherText() {
        val linkReader = scan("https://www.example.org/programa")
        // Text that is a link is opened by the reader itself as a browser intent.
        val browser: Intent = shadowOf(linkReader).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.example.org/programa", browser.dataString)

        scan("Bem-vindo aos Encontros")
        // Any other text is shown in a dialog instead.
        assertEquals("Bem-vindo aos Encontros", dialogMessage())
    }
}

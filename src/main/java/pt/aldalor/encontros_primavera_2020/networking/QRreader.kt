/*
 * Scans QR codes with the Camera API. The camera opens when the preview surface is created and is
 * released when the surface is destroyed. Each preview frame goes to onPreviewFrame, which tries
 * to decode it and stops taking frames once a code is found.
 */
package pt.aldalor.encontros_primavera_2020.networking

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import pt.aldalor.encontros_primavera_2020.Utils

/**
 * Shows the camera's preview and decodes QR codes in its frames: a link opens in the browser,
 * any other text shows in a dialog.
 */
class QRreader : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Set between surfaceCreated and surfaceDestroyed, and null otherwise.
     */
    var camera: Camera? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = SurfaceView(this)
        preview.holder.addCallback(this)
        setContentView(preview)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Opened only once the surface exists, since the preview needs a display to draw on.
        val camera = Camera.open()
        camera.setPreviewDisplay(holder)
        camera.setPreviewCallback(this)
        // Frames start arriving in onPreviewFrame from this point.
        camera.startPreview()
        this.camera = camera
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The frame callback is removed before stopping and releasing, so no frame reaches a
        // released camera.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // Preview frames come in NV21 by default, and the first width × height bytes are the
        // luminance that the decoder reads. The whole frame is scanned, without mirroring.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            // A ReaderException means this frame holds no code, so the next frame is tried.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        // One code is read at a time.
        camera.setPreviewCallback(null)
        // An http or https link opens in the browser and closes the scanner. Any other text stays
        // on screen in a dialog.
        if (Utils.canOpenLink(text)) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(text)))
            finish()
        } else {
            Utils.showDialog(this, text, -1)
        }
    }
}

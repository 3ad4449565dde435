/*
 * Encodes a URL with encodeQr, decodes the bitmap with ZXing's QR reader and expects the same text
 * back.
 */
package ng.mimu.player.ui

import android.app.Application
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrOfferOverlayTest {

    @Test
    fun encodeQrGivesABitmapThatDecodesToTheDealUrl() {
        val url = "https://portal.example/deal/screen-42"
        val bmp = encodeQr(url, 320)!!
        // The buffer is sized from the bitmap, not from the 320 passed in, so the test holds
        // whatever size encodeQr returns.
        val pixels = IntArray(bmp.width * bmp.height)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        // getPixels gives packed ARGB ints, the input RGBLuminanceSource takes.
        val source = RGBLuminanceSource(bmp.width, bmp.height, pixels)
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)))
        assertEquals(url, decoded.text)
    }
}

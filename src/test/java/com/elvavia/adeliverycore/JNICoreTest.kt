/*
 * Tests the device-identity and storage helpers under Robolectric. JNICore turns a device id into
 * a Base64-encoded JSON token and keeps the id in preferences. Crypt stores an encrypted value
 * under a prefixed preference key. BarCode draws text as a Code 128 bitmap. Each test reads its
 * results back through the same public calls, so the token test relies on the id stored by its
 * first call governing the calls after it.
 */
package com.elvavia.adeliverycore

import android.util.Base64
import com.elvavia.adeliverycore.exceptions.DeviceIdentifierException
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.Code128Reader
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class JNICoreTest {

    /**
     * Undoes the token encoding: Base64 text becomes bytes, then a String, then parsed JSON. A
     * token that is not Base64-wrapped JSON throws here and fails the test.
     */
    private fun decode(token: String?) = JSONObject(String(Base64.decode(token, Base64.DEFAULT)))

    @Test
    fun firstTokenStoresAGeneratedIdAndLaterIdsMustMatch() {
        // Passing null asks for a new id to be generated. UUID.fromString on the next lines throws
        // unless the stored id has UUID form.
        val token = decode(JNICore.deviceToken(null))
        val id = JNICore.getLocalDeviceId()!!
        UUID.fromString(id)
        assertEquals("false", JNICore.getValueIntoPreferenceManager("extern_id"))
        assertEquals(id, token.getString("id"))
        assertEquals(JNICore.getDeviceSignature(), token.getString("sgn"))
        assertEquals("6.0", token.getString("sgn_ver"))

        // Sending the stored id again is accepted, but any other id is refused with exactly this
        // message.
        assertEquals(id, decode(JNICore.deviceToken(id)).getString("id"))
        val changed = assertThrows(DeviceIdentifierException::class.java) { JNICore.deviceToken("other") }
        assertEquals("DeviceId has changed", changed.message)
    }

    @Test
    fun givenIdIsStoredAsExternalAndLongIdsAreRefused() {
        // A 256-character id is refused, and the assertNull after it shows the refusal stored
        // nothing.
        assertThrows(DeviceIdentifierException::class.java) { JNICore.deviceToken("x".repeat(256)) }
        assertNull(JNICore.getLocalDeviceId())
        JNICore.deviceToken("device-42")
        assertEquals("device-42", JNICore.getLocalDeviceId())
        assertEquals(true, JNICore.isExternalId)
    }

    @Test
    fun cryptRoundTripsOnlyWithTheSameSalt() {
        Crypt.encrypt("token", "salt-1", "secret text")
        assert(JNICore.getValueIntoPreferenceManager("KEY_token") != null)
        assertEquals("secret text", Crypt.decrypt("token", "salt-1"))
        // A wrong salt or an absent key gives null instead of an exception.
        assertNull(Crypt.decrypt("token", "salt-2"))
        assertNull(Crypt.decrypt("missing", "salt-1"))
    }

    @Test
    fun barcodeHoldsTheWholeText() {
        val bmp = BarCode.generate("DELIVERY-2024-0613")!!
        // Copies the bitmap into an ARGB pixel array so ZXing can decode it. The decoded text must
        // equal the input, so every character has to be encoded, not just some bitmap produced.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val read = Code128Reader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels))))
        assertEquals("DELIVERY-2024-0613", read.text)
    }
}

/*
 * Checks that starting the SDK logs one sk_sdk_versions event whose details are a JSON object of
 * 25 SDK versions, with keys in a set order that begins adjust, admob, amazon.
 */
package pellevan.saykit.ads

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkVersionReporterTest {

    @Test
    fun theStartReportsTheLinkedVersionsOnce() {
        newComponents()
        val json = JsonParser.parseString(events("sk_sdk_versions").single().substringAfter("details=").removeSuffix("}")).asJsonObject
        assertEquals(25, json.size())
        assertEquals(listOf("adjust", "admob", "amazon"), json.keySet().take(3))
        assertEquals("9.10.0", json["amazon"].asString)
        assertEquals("16.8.61", json["mintegral"].asString)
        assertEquals("2.4.0", json["saypromo"].asString)
    }
}

/*
 * Checks plain model rules without Android: the billing and product type mapping, penalty
 * equality, and the JSON names Gson writes and reads for the serialized models. Each check
 * compares against exact JSON text or round-trips a value.
 */
package pellevan.saykit.ads

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ModelsTest {
    private val gson = Gson()

    @Test
    fun productTypesMapOneToOneAndPenaltySkipIsOneValue() {
        // Each BillingType must map to a ProductType and back to itself, so the mapping loses
        // nothing.
        BillingType.values().forEach { assertEquals(it, ProductTypeMapper.toBillingType(ProductTypeMapper.toProductType(it))) }
        assertEquals(ProductType.Subscription, ProductTypeMapper.toProductType(BillingType.Subscription))
        assertEquals(3L, PenaltySkip.INSTANCE.getPenaltyValue())
        assertEquals(PenaltySkip.INSTANCE, PenaltySkip())
        // Equality is not by penalty value alone: another Penalty that also returns 3 is not
        // equal.
        assertNotEquals(PenaltySkip.INSTANCE, object : Penalty() { override fun getPenaltyValue() = 3L })
    }

    @Test
    fun gsonModelsUseTheirSerializedNames() {
        assertEquals("""{"n":"net","cpm":5,"type":"banner","mt":1,"f":1.5}""", gson.toJson(AdSimpleExtra("net", 5, "banner", 1, floor = 1.5f)))
        assertEquals(AdSimpleExtra("n", 1, "t", 2), gson.fromJson("""{"n":"n","cpm":1,"type":"t","mt":2}""", AdSimpleExtra::class.java))

        val details = DetectionDetails(true, null, false, mapOf(ResultKey.SystemDns to DetectionDetails.SystemDnsCheck(resultIp = "1.1.1.1")))
        // Null fields are left out, as Gson does by default, and the map key is written by its
        // serialized name.
        assertEquals("""{"vpn":true,"private_dns":false,"results":{"system_dns":{"result_ip":"1.1.1.1"}}}""", gson.toJson(details))

        val options = SayKitPurchaseOptions("token", true, Store.GooglePlay)
        assertEquals("""{"discountToken":"token","isOfferPersonalized":true,"store":"google_play"}""", gson.toJson(options))
        assertEquals(options, gson.fromJson(gson.toJson(options), SayKitPurchaseOptions::class.java))

        assertEquals(VerificationResponse(true, "https://pay", null), gson.fromJson("""{"saypay":true,"url":"https://pay"}""", VerificationResponse::class.java))
    }
}

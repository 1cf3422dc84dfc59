/*
 * Plain JVM tests of the data helpers, with no Robolectric runner. They cover building lists from
 * JSONArray, the DataValue list types, Timestamp arithmetic and local time, and AccessToken
 * expiry. A Logger that drops every message lets AccessTokenBuilder be built without the SDK.
 */
package com.linkedin.audiencenetwork.core.data

import com.linkedin.audiencenetwork.core.Timestamp
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.internal.ClockImpl
import com.linkedin.audiencenetwork.core.internal.auth.AccessTokenBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DataHelpersTest {
    /**
     * Ignores every call, for the builders that require a logger.
     */
    private val silent = object : Logger {
        override fun debug(classTag: String, msg: (() -> String)?, throwable: Throwable?) = Unit
        override fun info(classTag: String, msg: (() -> String)?, throwable: Throwable?) = Unit
        override fun warn(classTag: String, msg: (() -> String)?, throwable: Throwable?) = Unit
        override fun error(classTag: String, msg: (() -> String)?, throwable: Throwable?) = Unit
    }

    @Test
    fun listDataBuilderReadsValuesAndModels() {
        assertEquals(listOf("a", "b"), ListDataBuilder.get<String>(JSONArray("""["a","b"]""")))
        assertEquals(listOf(1.5f, 2f), ListDataBuilder.get<Float>(JSONArray("[1.5, 2]")))
        // A null array gives an empty list rather than throwing.
        assertEquals(emptyList<String>(), ListDataBuilder.get<String>(null))

        // Object elements need a builder, here AccessTokenBuilder, to turn each JSON object into
        // an AccessToken.
        val tokens = ListDataBuilder.get<AccessToken>(
            JSONArray().put(JSONObject().put("token", "t").put("expiresInSeconds", 60)),
            AccessTokenBuilder(silent, ClockImpl()),
        )
        assertEquals("t", tokens.single().token)
    }

    @Test
    fun listDataBuilderRefusesWhatItCannotBuild() {
        // Without a builder an object element cannot be built, and a number in a String list is
        // not coerced; both cases throw JSONException.
        assertThrows(JSONException::class.java) { ListDataBuilder.get<AccessToken>(JSONArray("[{}]")) }
        assertThrows(JSONException::class.java) { ListDataBuilder.get<String>(JSONArray("""["a", 1]""")) }
    }

    @Test
    fun listValuesPickTheLatestAndCompareAsSets() {
        val strings = DataValue.ListStringValue(
            listOf(
                DataValue.StringValue("old", Timestamp(100)),
                DataValue.StringValue("first", Timestamp(300)),
                DataValue.StringValue("second", Timestamp(300)),
            )
        )
        // getLatest picks the greatest timestamp; on a tie, as with the two entries at 300, the
        // first in list order wins.
        assertEquals("first", strings.getLatest()!!.value)
        // Empty and null lists both have no latest value.
        assertNull(DataValue.ListIntValue(emptyList()).getLatest())
        assertNull(DataValue.ListIntValue(null).getLatest())

        val ab = DataValue.ListIntValue(listOf(DataValue.IntValue(1, Timestamp(1)), DataValue.IntValue(2, Timestamp(2))))
        val ba = DataValue.ListIntValue(listOf(DataValue.IntValue(2, Timestamp(5)), DataValue.IntValue(1, Timestamp(9))))
        // Equality ignores order and timestamps: {1,2} at times 1 and 2 equals {2,1} at times 5
        // and 9, and the hash codes agree, so a set keeps just one.
        assertEquals(ab, ba)
        assertEquals(1, hashSetOf(ab, ba).size)
        assertNotEquals(ab, DataValue.ListIntValue(listOf(DataValue.IntValue(1, Timestamp(1)))))
        // Two lists that are both null do not count as equal.
        assertNotEquals(DataValue.ListIntValue(null), DataValue.ListIntValue(null))
        // The same numbers held as longs do not equal the int list.
        assertNotEquals(ab, DataValue.ListLongValue(listOf(DataValue.LongValue(1, Timestamp(1)), DataValue.LongValue(2, Timestamp(2)))))
    }

    @Test
    fun timestampArithmeticComparisonsAndLocalTime() {
        // Plus and minus shift the millis and keep the zone, while comparisons use the millis
        // alone, whatever the zones.
        val t = Timestamp(10_000, "Europe/Athens")

        assertEquals(Timestamp(10_500, "Europe/Athens"), t + 500)
        assertEquals(Timestamp(9_500, "Europe/Athens"), t - 500)
        // 10000 - 9300 = 700, whichever side is larger.
        assertEquals(700, t.getAbsoluteDifferenceInMillis(Timestamp(9_300, "UTC")))
        assertTrue(t isLessThan Timestamp(10_001, "UTC"))
        assertTrue(t isLessThanOrEqualsTo Timestamp(10_000, "UTC"))
        assertTrue(t isGreaterThan Timestamp(9_999))
        assertFalse(t isGreaterThanOrEqualsTo Timestamp(10_001))
        // toLocal adds the zone's offset: 10 s after the epoch Athens is UTC+2, so 10000 + 2 ×
        // 3600000.
        assertEquals(10_000 + 2 * 3_600_000L, t.toLocal())
        // An unknown zone id adds no offset, so the millis come back unchanged.
        assertEquals(10_000L, Timestamp(10_000, "No/Such_Zone").toLocal())
    }

    @Test
    fun anAccessTokenExpiresOnlyAfterItsLastMillisecond() {
        val token = AccessToken("t", expiresInSeconds = 60, generatedTimeInMillis = 1_000)

        // Expiry is the generated time plus the seconds in millis: 1000 + 60 × 1000 = 61000, and
        // hasExpired is true only after that instant.
        assertEquals(61_000, token.expirationTimeInMillis())
        assertFalse(token.hasExpired(61_000))
        assertTrue(token.hasExpired(61_001))
    }
}

/*
 * Tests the CORE_MODULE key-value store through the component, with SdkRule initializing the SDK
 * first. store runs a block against the store on a background coroutine and returns its result.
 * plainPreferences and storedFile read the backing preferences and files directly, so the tests
 * can see where each value was placed. The tests cover a round trip of each value type, plain and
 * encrypted; 2 MB values going to files; a key moving between backends without leaving an old
 * copy; the backing storages reading non-markable streams; and contains, remove and clear.
 */
package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.SdkRule
import com.linkedin.audiencenetwork.awaitSuspend
import com.linkedin.audiencenetwork.core.internal.persistence.KeyValueStoreImpl
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class KeyValueStoreTest {
    @get:Rule
    val sdk = SdkRule()

    /**
     * The store's methods are suspending, so the block runs off the main thread. Results come back
     * nullable, hence the !! at the call sites.
     */
    private fun <T> store(block: suspend KeyValueStore.() -> T): T = awaitSuspend { sdk.component.keyValueStore().block() }

    /**
     * Small unencrypted values of the CORE_MODULE store show up here under their own key. Mode 0
     * is Context.MODE_PRIVATE.
     */
    private val plainPreferences get() =
        sdk.app.getSharedPreferences("linkedinAudienceNetworkKeyValueStoreSharedPreferencesForCORE_MODULE", 0)

    /**
     * Large values are expected under filesDir/CORE_MODULE, named after the key plus an extension.
     */
    private fun storedFile(name: String) = File(sdk.app.filesDir, "CORE_MODULE/$name")

    /** Binary data of 2 MB, with every byte value and line breaks in it. */
    private val large = Random(7).nextBytes(2 * 1024 * 1024)

    /**
     * A 2 MB string inside JSON, to push a JSON value into a file.
     */
    private val largeJson = JSONObject().put("data", "x".repeat(2 * 1024 * 1024))

    @Test
    fun eachTypeComesBackPlainAndEncrypted() {
        // The encrypted pass writes the same keys again, so it also checks overwriting values
        // stored by the plain pass.
        for (encrypt in listOf(false, true)) {
            val timestamp = Timestamp(1_000, "UTC")
            assertTrue(store { put("string", "text", encrypt) }!!)
            assertTrue(store { put("boolean", true, encrypt) }!!)
            assertTrue(store { put("int", 42, encrypt) }!!)
            assertTrue(store { put("long", 1L shl 40, encrypt) }!!)
            assertTrue(store { put("float", 1.5f, encrypt) }!!)
            assertTrue(store { put("set", setOf("a", "b"), String::class, encrypt) }!!)
            assertTrue(store { put("json", JSONObject().put("k", "v"), encrypt) }!!)
            assertTrue(store { put("bytes", byteArrayOf(0, -1, 10, 13), encrypt) }!!)
            assertTrue(store { put("stream", "streamed\ntext".byteInputStream(), encrypt) }!!)
            assertTrue(store { put("model", timestamp, encrypt) }!!)

            assertEquals("text", store { getString("string") })
            assertEquals(true, store { getBoolean("boolean") })
            assertEquals(42, store { getInt("int") })
            assertEquals(1L shl 40, store { getLong("long") })
            assertEquals(1.5f, store { getFloat("float") })
            assertEquals(setOf("a", "b"), store { getSet("set", String::class) })
            assertEquals("v", store { getJSONObject("json") }!!.getString("k"))
            assertArrayEquals(byteArrayOf(0, -1, 10, 13), store { getByteArray("bytes") })
            assertEquals("streamed\ntext", store { getInputStream("stream") }!!.readBytes().decodeToString())
            assertEquals(timestamp, store { getDataModel("model", Timestamp::class) })
            // An encrypted value never appears under its key in the plain preferences; a plain one
            // does.
            assertEquals(!encrypt, plainPreferences.contains("string"))
        }
    }

    @Test
    fun largeValuesGoToFilesAndComeBackAsStored() {
        for (encrypt in listOf(false, true)) {
            assertTrue(store { put("json", largeJson, encrypt) }!!)
            assertTrue(store { put("bytes", large, encrypt) }!!)
            assertTrue(store { put("stream", large.inputStream(), encrypt) }!!)

            // JSON is expected in a .json file and bytes in a .txt file; the stream's file name is
            // not checked.
            assertTrue(storedFile("json.json").exists())
            assertTrue(storedFile("bytes.txt").exists())
            assertEquals(largeJson.toString(), store { getJSONObject("json") }.toString())
            assertArrayEquals(large, store { getByteArray("bytes") })
            assertArrayEquals(large, store { getInputStream("stream") }!!.readBytes())
            // The large byte array must not also be kept in the plain preferences.
            assertFalse(plainPreferences.contains("bytes"))
        }
    }

    @Test
    fun aKeyStoredAgainElsewhereLeavesNoOldCopy() {
        // A small plain JSON value goes to the preferences. Stored large, it moves to a file and
        // the preference entry goes. Stored small and encrypted, both the file and the plain entry
        // are expected to go, and the value still reads back.
        assertTrue(store { put("json", JSONObject().put("small", true)) }!!)
        assertTrue(plainPreferences.contains("json"))

        assertTrue(store { put("json", largeJson) }!!)
        assertFalse(plainPreferences.contains("json"))
        assertTrue(storedFile("json.json").exists())

        assertTrue(store { put("json", JSONObject().put("small", true), encrypt = true) }!!)
        assertFalse(storedFile("json.json").exists())
        assertFalse(plainPreferences.contains("json"))
        assertEquals(true, store { getJSONObject("json") }!!.getBoolean("small"))
    }

    @Test
    fun storesTakeStreamsWithoutMarksAndFilesGiveStringsBack() {
        // The cast reaches the two backing storages, to use them without the store choosing
        // between them.
        val stores = sdk.component.keyValueStore() as KeyValueStoreImpl
        val source = File(sdk.app.cacheDir, "source.txt").apply { writeText("from\na file") }

        // A FileInputStream does not support mark, and both storages must still accept it. Read
        // back as String, each returns the text unchanged, line break included.
        assertTrue(awaitSuspend { stores.fileStorage.put("file", source.inputStream(), false) })
        assertTrue(awaitSuspend { stores.sharedPreferencesStorage.put("pref", source.inputStream(), false) })
        assertTrue(awaitSuspend { stores.fileStorage.put("text", "stored\ntext", false) })
        assertEquals("from\na file", awaitSuspend { stores.fileStorage.get("file", String::class, false) })
        assertEquals("from\na file", awaitSuspend { stores.sharedPreferencesStorage.get("pref", String::class, false) })
        assertEquals("stored\ntext", awaitSuspend { stores.fileStorage.get("text", String::class, false) })
    }

    @Test
    fun containsRemoveAndClear() {
        // The put results are not checked here; the contains checks below cover them.
        store { put("a", "1"); put("b", large); put("c", "3", encrypt = true) }
        assertTrue(store { contains("a") }!! && store { contains("b") }!! && store { contains("c") }!!)

        assertTrue(store { remove("a") }!!)
        assertFalse(store { contains("a") }!!)
        assertNull(store { getString("a") })
        // Removing a key that is absent returns false.
        assertFalse(store { remove("a") }!!)

        // clear also removes the file-backed and encrypted values, and deletes the file behind b.
        assertTrue(store { clear() }!!)
        assertFalse(store { contains("b") }!!)
        assertFalse(store { contains("c") }!!)
        assertFalse(storedFile("b.txt").exists())
    }
}

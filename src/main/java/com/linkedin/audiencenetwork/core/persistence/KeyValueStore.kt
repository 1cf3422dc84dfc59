package com.linkedin.audiencenetwork.core.persistence

import com.linkedin.audiencenetwork.core.data.DataModel
import java.io.InputStream
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * An asynchronous key-value store API.
 * The class implementing this interface is expected to load the backing data asynchronously and
 * wait using suspending functions when the data is not yet available, so all
 * consumer-facing store operations are suspending, including reads.
 * This interface supports storing a limited number of basic data types
 * and serialized data representations.
 */
public interface KeyValueStore {
    /**
     * Puts a string into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param value Value of the data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, value: String, encrypt: Boolean = false): Boolean?

    /**
     * Puts a Boolean into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param value Value of the data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, value: Boolean, encrypt: Boolean = false): Boolean?

    /**
     * Puts an Int into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param value Value of the data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, value: Int, encrypt: Boolean = false): Boolean?

    /**
     * Puts a Long into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param value Value of the data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, value: Long, encrypt: Boolean = false): Boolean?

    /**
     * Puts a Float into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param value Value of the data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, value: Float, encrypt: Boolean = false): Boolean?

    /**
     * Puts a Set into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param value Value of the data to be stored.
     * @param elementClass The class type of the Set's elements, so that the Set can be
     * rehydrated upon retrieval.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun <T : Any> put(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>,
        encrypt: Boolean = false
    ): Boolean?

    /**
     * Puts a JSONObject into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param data Data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, data: JSONObject, encrypt: Boolean = false): Boolean?

    /**
     * Puts an array of bytes into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param data Data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, false if data was not stored,
     * or null if there was an error.
     */
    public suspend fun put(key: String, data: ByteArray, encrypt: Boolean = false): Boolean?

    /**
     * Puts an InputStream into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param stream InputStream of the data to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, otherwise false.
     */
    public suspend fun put(key: String, stream: InputStream, encrypt: Boolean = false): Boolean?

    /**
     * Puts a [DataModel] into the storage specified.
     *
     * @param key Name of the key for storing the data.
     * @param model DataModel to be stored.
     * @param encrypt Whether the data should be encrypted before storing. Defaults to false.
     * @return true if the data was stored successfully, otherwise false.
     */
    public suspend fun put(key: String, model: DataModel, encrypt: Boolean = false): Boolean?

    /**
     * Attempts to retrieve a [String] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [String] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getString(key: String): String?

    /**
     * Attempts to retrieve a [Boolean] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [Boolean] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getBoolean(key: String): Boolean?

    /**
     * Attempts to retrieve an [Int] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [Int] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getInt(key: String): Int?

    /**
     * Attempts to retrieve a [Long] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [Long] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getLong(key: String): Long?

    /**
     * Attempts to retrieve a [Float] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [Float] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getFloat(key: String): Float?

    /**
     * Attempts to retrieve a [Set] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @param elementClass The class type of the set's elements.
     * @return [Set] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun <T : Any> getSet(
        key: String,
        elementClass: KClass<T>
    ): Set<T>?

    /**
     * Attempts to retrieve a [JSONObject] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [JSONObject] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getJSONObject(key: String): JSONObject?

    /**
     * Attempts to retrieve a [ByteArray] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [ByteArray] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getByteArray(key: String): ByteArray?

    /**
     * Attempts to retrieve an [InputStream] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @return [InputStream] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun getInputStream(key: String): InputStream?

    /**
     * Attempts to retrieve a [DataModel] from the storage specified.
     *
     * @param key Name of the key for the requested data.
     * @param modelClass The [KClass] object that can be used to unmarshal models back
     * to Kotlin objects.
     * @return [DataModel] representing the requested data. Null if no data was found for
     * the given key.
     */
    public suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): T?

    /**
     * Checks if the store contains the key.
     *
     * @param key Name of the key for the requested data.
     * @return True if present, False if not.
     */
    public suspend fun contains(key: String): Boolean?

    /**
     * Removes key and data from the store.
     *
     * @param key Name of the key for the requested data.
     * @return True if data was removed, False if data was not removed.
     */
    public suspend fun remove(key: String): Boolean?

    /**
     * Clears all data from the store.
     *
     * @return True if data was cleared, False if data was not cleared.
     */
    public suspend fun clear(): Boolean?
}

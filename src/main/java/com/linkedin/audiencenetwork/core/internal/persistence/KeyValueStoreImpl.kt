package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.internal.persistence.DataStorageType.ENCRYPTED_FILE
import com.linkedin.audiencenetwork.core.internal.persistence.DataStorageType.ENCRYPTED_SHARED_PREFERENCES
import com.linkedin.audiencenetwork.core.internal.persistence.DataStorageType.FILE
import com.linkedin.audiencenetwork.core.internal.persistence.DataStorageType.SHARED_PREFERENCES
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Default Implementation of [KeyValueStore]
 *
 * Data stores information about data types in a [SharedPreferences] instance. This is used to retrieve the information
 * associated with a passed in key(either Shared Preferences or file, and also if it is encrypted).
 *
 * Decides the most appropriate way to store data. Uses [SharedPreferences] as much as possible, but does writes to
 * files if the data is at least 2MB in size.
 *
 * @property appContext
 * @property moduleName String representing folder/file path to store under
 * @property ioCoroutineContext
 * @property liUncaughtExceptionHandler
 * @param logger
 * @param mutex For synchronizing read/write operations to the storage
 * @param gson For Serialization/Deserialization of JSON calls
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson
) : KeyValueStore {

    companion object {
        /**
         * 1,048,576 bytes. It is used only to turn byte counts into whole megabytes.
         */
        private const val BytesInMb: Int = 1024 * 1024
    }

    internal val fileStorage: FileStorage = FileStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler
    )
    internal val sharedPreferencesStorage: SharedPreferencesStorage = SharedPreferencesStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler,
        gson
    )
    /**
     * Records, for each key, which DataStorageType holds its value. All reads, contains and remove
     * go through it.
     */
    private val directorySharedPreferences: DirectorySharedPreferences = DirectorySharedPreferences(
        appContext,
        ioCoroutineContext
    )

    init {
        // File storage setup runs in the background, and the constructor returns before it
        // finishes. Holding the mutex makes it wait for, and block, other holders of the same
        // mutex.
        CoroutineScope(ioCoroutineContext).launch {
            mutex.withLock {
                initializeStores()
            }
        }
    }

    /**
     * Add a String to the KeyValueStore (case-sensitive)
     *
     * @param key
     * @param value
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, value: String, encrypt: Boolean): Boolean {
        // Strings are never size-checked and always go to shared preferences.
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value, encrypt)
        }
    }

    /**
     * Add a Boolean to KeyValueStore
     *
     * @param key
     * @param value
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, value: Boolean, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value, encrypt)
        }
    }

    /**
     * Add a Int to KeyValueStore
     *
     * @param key
     * @param value
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, value: Int, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value, encrypt)
        }
    }

    /**
     * Add a Long to KeyValueStore
     *
     * @param key
     * @param value
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, value: Long, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value, encrypt)
        }
    }

    /**
     * Add a Float to KeyValueStore
     *
     * @param key
     * @param value
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, value: Float, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value, encrypt)
        }
    }

    /**
     * Add a Set of object with the elementClass passed to KeyValueStore
     *
     * @param key
     * @param value
     * @param elementClass
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun <T : Any> put(key: String, value: Set<T>, elementClass: KClass<T>, encrypt: Boolean): Boolean {
        // Sets are always stored in shared preferences, whatever their size. The elementClass is
        // passed on so the elements can be rebuilt on read.
        return withContext(ioCoroutineContext) {
            putSetInSharedPreferencesStorage(key, value, elementClass, encrypt)
        }
    }

    /**
     * Add a JSONObject to KeyValueStore
     *
     * @param key
     * @param data
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, data: JSONObject, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            // The size is the length of toString() encoded as UTF-8. Objects of 2 MB and more go
            // to a file, and anything smaller goes to shared preferences.
            if (dataIsLarge(data))
                putInFile(key, data, encrypt)
            else
                putInSharedPreferencesStorage(key, data, encrypt)
        }
    }

    /**
     * Add a ByteArray to KeyValueStore
     *
     * @param key
     * @param data
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, data: ByteArray, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            // Arrays of 2,097,152 bytes or more go to a file, and smaller ones go to shared
            // preferences.
            if (dataIsLarge(data))
                putInFile(key, data, encrypt)
            else
                putInSharedPreferencesStorage(key, data, encrypt)
        }
    }

    /**
     * Add input stream to KeyValueStore
     *
     * @param key
     * @param stream
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, stream: InputStream, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            // Measuring the size consumes the stream, so buffer it once and hand on a fresh copy
            val bytes = stream.use { it.readBytes() }
            // The size test uses the buffered bytes, so the stream handed on always starts at its
            // first byte.
            if (dataIsLarge(bytes))
                putInFile(key, bytes.inputStream(), encrypt)
            else
                putInSharedPreferencesStorage(key, bytes.inputStream(), encrypt)
        }
    }

    /**
     * Add a [DataModel] to KeyValueStore
     *
     * @param key
     * @param model
     * @param encrypt
     * @return Boolean(True if successful)
     */
    override suspend fun put(key: String, model: DataModel, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            // Data models are always stored in shared preferences, so getDataModel only ever looks
            // there.
            putInSharedPreferencesStorage(key, model, encrypt)
        }
    }

    /**
     * Retrieve a String from KeyValueStore
     *
     * @param key
     * @return String
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getString(key: String): String? {
        return withContext(ioCoroutineContext) {
            // Every read starts from the directory. A key with no recorded storage type gives
            // null, even if data for it still sits in a backing store.
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, String::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, String::class, true)
                else -> null
            }
        }
    }

    /**
     * Retreive a Boolean from KeyValueStore
     *
     * @param key
     * @return Boolean
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getBoolean(key: String): Boolean? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Boolean::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Boolean::class, true)
                else -> null
            }
        }
    }

    /**
     * Retreive an Int from KeyValueStore
     *
     * @param key
     * @return Int
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getInt(key: String): Int? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Int::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Int::class, true)
                else -> null
            }
        }
    }

    /**
     * Retrieve a Long from KeyValueStore
     *
     * @param key
     * @return Long
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getLong(key: String): Long? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Long::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Long::class, true)
                else -> null
            }
        }
    }

    /**
     * retrieve a Float from KeyValueStore
     *
     * @param key
     * @return Float
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getFloat(key: String): Float? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Float::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, Float::class, true)
                else -> null
            }
        }
    }

    /**
     * Retreive an unordered set of objects with the same type elementClass
     *
     * @param key
     * @return Set<T>
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getSetFromSharedPreferencesStorage(key, elementClass, false)
                ENCRYPTED_SHARED_PREFERENCES -> getSetFromSharedPreferencesStorage(key, elementClass, true)
                else -> null
            }
        }
    }

    /**
     * Retrieve a JSONObject from KeyValueStore
     *
     * @param key
     * @return JSONObject
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getJSONObject(key: String): JSONObject? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, JSONObject::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, JSONObject::class, true)
                FILE -> fileStorage.get(key, JSONObject::class, false)
                ENCRYPTED_FILE -> fileStorage.get(key, JSONObject::class, true)
            }
        }
    }

    /**
     * Retrieve a ByteArray from KeyValueStore
     *
     * @param key
     * @return ByteArray
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getByteArray(key: String): ByteArray? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            return@withContext when (storage) {
                SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, ByteArray::class, false)
                ENCRYPTED_SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, ByteArray::class, true)
                FILE -> fileStorage.get(key, ByteArray::class, false)
                ENCRYPTED_FILE -> fileStorage.get(key, ByteArray::class, true)
            }
        }
    }

    /**
     * Retrieve a InputStream from KeyValueStore
     *
     * @param key
     * @return InputStream
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getInputStream(key: String): InputStream? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            when (storage) {
                SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, InputStream::class, false)
                ENCRYPTED_SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, InputStream::class, true)
                FILE ->
                    fileStorage.get(key, InputStream::class, false)
                ENCRYPTED_FILE ->
                    fileStorage.get(key, InputStream::class, true)
            }
        }
    }

    /**
     * Retrieve a DataModel into a specified type
     *
     * @param key
     * @param modelClass
     * @return [DataModel]
     */
    override suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): T? {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext null
            // Data models are only ever written through shared preferences storage, so file
            // storage types give null.
            return@withContext when (storage) {
                SHARED_PREFERENCES ->
                    sharedPreferencesStorage.getDataModel(key, modelClass, false)
                ENCRYPTED_SHARED_PREFERENCES ->
                    sharedPreferencesStorage.getDataModel(key, modelClass, true)
                else -> null
            }
        }
    }

    /**
     * Checks if a key exists in KeyValueStore
     *
     * @param key
     * @return Boolean(True if exists, false otherwise)
     */
    override suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext false
            return@withContext when (storage) {
                SHARED_PREFERENCES ->
                    sharedPreferencesStorage.contains(key, false)
                ENCRYPTED_SHARED_PREFERENCES ->
                    sharedPreferencesStorage.contains(key, true)
                // File storage is checked by key alone, so the encrypted and plain file types
                // share one check.
                FILE, ENCRYPTED_FILE ->
                    fileStorage.contains(key)
            }
        }
    }

    /**
     * Remove a key from KeyValueStore
     *
     * @param key
     * @return Boolean(True if removal was successful)
     */
    override suspend fun remove(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            val storage = getStorageInformation(key) ?: return@withContext false
            // A value is deleted only when the key has a storage type and is still in the
            // directory. The directory entry goes first, and if that fails the stored data is left
            // as it is and false is returned.
            val containsKey = directorySharedPreferences.containsInDirectory(key)
            return@withContext if (!containsKey) false else {
                val removeFromDirectory = directorySharedPreferences.removeFromDirectory(key)
                if (!removeFromDirectory) false else {
                    remove(key, storage)
                }
            }
        }
    }

    /**
     * Clear all data from KeyValueStore
     *
     * @return Boolean(True if both storages were cleared)
     */
    override suspend fun clear(): Boolean {
        return withContext(ioCoroutineContext) {
            // Shared preferences are cleared first. If that fails, the files are left untouched
            // and false is returned.
            val clearedSharedPreferences = sharedPreferencesStorage.clearAll()
            if (!clearedSharedPreferences) {
                return@withContext false
            }
            return@withContext fileStorage.clearAll()
        }
    }

    /**
     * Initialize file storage
     *
     * @return result of the file storage initialization
     */
    private suspend fun initializeStores(): Boolean {
        return withContext(ioCoroutineContext) {
            fileStorage.initializeAll()
        }
    }

    /**
     * Retrieve the [DataStorageType] for given key
     *
     * @param key
     * @return [DataStorageType]
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            directorySharedPreferences.getFromDirectory(key)
        }
    }

    /**
     * Store in File Storage
     *
     * @param key
     * @param data
     * @param shouldEncrypt
     * @return Boolean (True if successful)
     */
    private suspend fun <T : Any> putInFile(key: String, data: T, shouldEncrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            // Any earlier entry for this key is deleted first, wherever the directory says it
            // lives. Without this, a JSON value that grows past the size limit would leave its old
            // shared-preferences copy behind when it moves to a file. The result is ignored, so a
            // key that doesn't exist yet doesn't block the write.
            remove(key)
            val isPutSuccessful = fileStorage.put(key, data, shouldEncrypt)
            if (!isPutSuccessful) {
                return@withContext false
            }
            val dataStorageType = if (shouldEncrypt) ENCRYPTED_FILE else FILE
            // The directory entry is written only after the data is stored, so a failed write
            // never leaves a directory entry pointing at missing data.
            storeInDirectory(key, dataStorageType)
        }
    }

    /**
     * Store in Shared Preferences
     *
     * @param key
     * @param value
     * @param shouldEncrypt
     * @return Boolean (True if successful)
     */
    private suspend fun <T : Any> putInSharedPreferencesStorage(
        key: String,
        value: T,
        shouldEncrypt: Boolean
    ): Boolean {
        return withContext(ioCoroutineContext) {
            // Any earlier entry is removed first, so a key that used to be a file (or had the
            // other encryption setting) leaves no stale copy. The result is ignored so that new
            // keys still get written.
            remove(key)
            val isPutSuccessful = sharedPreferencesStorage.put(key, value, shouldEncrypt)
            if (!isPutSuccessful) {
                return@withContext false
            }
            val dataStorageType =
                if (shouldEncrypt) ENCRYPTED_SHARED_PREFERENCES else SHARED_PREFERENCES
            storeInDirectory(key, dataStorageType)
        }
    }

    /**
     * Store in SharedPreferencesStorage
     *
     * @param key
     * @param value
     * @param elementClass
     * @param shouldEncrypt
     * @return Boolean (True if successful)
     */
    private suspend fun <T : Any> putSetInSharedPreferencesStorage(
        key: String,
        value: Set<T>,
        elementClass: KClass<T>,
        shouldEncrypt: Boolean
    ): Boolean {
        return withContext(ioCoroutineContext) {
            // Any earlier entry is removed first, for the same reason as the other put helpers. A
            // new key gives false here, and that result is ignored.
            remove(key)
            val isPutSuccessful = sharedPreferencesStorage.putSet(key, value, elementClass, shouldEncrypt)
            if (!isPutSuccessful) {
                return@withContext false
            }
            val dataStorageType =
                if (shouldEncrypt) ENCRYPTED_SHARED_PREFERENCES else SHARED_PREFERENCES
            storeInDirectory(key, dataStorageType)
        }
    }

    /**
     * Retrieve an Object of valueType name from sharedPreferencesStorage
     *
     * @param key
     * @param valueType
     * @param shouldDecrypt (Indicates whether value should be decrypted)
     * @return [T]
     */
    private suspend fun <T : Any> getFromSharedPreferencesStorage(
        key: String,
        valueType: KClass<T>,
        shouldDecrypt: Boolean
    ): T? {
        return withContext(ioCoroutineContext) {
            sharedPreferencesStorage.get(key, valueType, shouldDecrypt)
        }
    }

    /**
     * Retrieve an [Set] of Object from SharedPreferencesStorage
     *
     * @param key
     * @param elementClass
     * @param shouldDecrypt (Indicates whether value should be decrypted)
     * @return [Set]
     */
    private suspend fun <T : Any> getSetFromSharedPreferencesStorage(
        key: String,
        elementClass: KClass<T>,
        shouldDecrypt: Boolean
    ): Set<T>? {
        return withContext(ioCoroutineContext) {
            sharedPreferencesStorage.getSet(key, elementClass, shouldDecrypt)
        }
    }

    /**
     * Store in Directory
     *
     * @param key
     * @param dataStorageType
     * @return Boolean (True if successful)
     */
    private suspend fun storeInDirectory(key: String, dataStorageType: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            // The directory is what every read consults. If the entry can't be recorded, the value
            // just written is deleted again, so no data is left that no lookup could reach.
            val isStoredInDirectory = directorySharedPreferences.storeInDirectory(key, dataStorageType)
            return@withContext if (isStoredInDirectory) {
                true
            } else {
                // The data is removed from the storage type it was just written to, and the put
                // reports failure whatever that removal gives.
                remove(key, dataStorageType)
                false
            }
        }
    }

    /**
     * Remove the key from dataStorageType
     *
     * @param key
     * @param dataStorageType
     * @return Boolean(True if removal was successful)
     */
    private suspend fun remove(key: String, dataStorageType: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            // This deletes only the backing data. The directory entry is left to the caller.
            removeFromStorage(dataStorageType, key)
        }
    }

    /**
     * Check if storage size is large or not
     *
     * @param data
     * @return Boolean(True if size is large)
     */
    private fun <T : Any> dataIsLarge(data: T): Boolean {
        // Values other than JSONObject, ByteArray and InputStream count as 1 byte, so they are
        // never large. An InputStream passed here is read to the end and closed, so it can't be
        // read again afterwards.
        val sizeInBytes = when (data) {
            is JSONObject -> data.toString().toByteArray().size
            is ByteArray -> data.size
            is InputStream -> data.use { it.readBytes().size }
            else -> 1
        }
        // Integer division drops the remainder, so the result is "large" only from 2 MB up. For
        // example, 2,097,151 bytes gives 1 and stays in shared preferences, while 2,097,152 bytes
        // gives 2 and goes to a file.
        val sizeInMb = sizeInBytes / BytesInMb
        return (sizeInMb > 1)
    }
}

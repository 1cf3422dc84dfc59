package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * File storage offers ways to work with data stored in files under a module directory.
 * Supports JSON, string, byte array and input stream data.
 */
class FileStorage(
    private val appContext: Context,
    private val moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler
) {

    /**
     * Resolved once at construction, under the app's private files directory.
     */
    private val moduleDirectory = File(appContext.filesDir, moduleName)

    /**
     * Initialize all required resources used by managers.
     * Initialization is necessary to ensure operations are not executed if resources are not properly initialized.
     */
    suspend fun initializeAll(): Boolean {
        return withContext(ioCoroutineContext) {
            when {
                // Existence is checked first because mkdirs returns false when the directory
                // already exists.
                moduleDirectory.exists() -> true
                moduleDirectory.mkdirs() -> true
                else -> {
                    logger.error(classTag = TAG, msg = { "Failed to initialize FileStorage" })
                    false
                }
            }
        }
    }

    /**
     * Store a key-value pair in a file.
     * @param key Key to store the data with.
     * @param value Data to be stored.
     * @param encrypt Specifies whether the file should be encrypted using AndroidX.
     * @return Status of put operation.
     */
    suspend fun <T > put(key: String, value: T, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            // Checked on every write so that a directory removed by clearAll is recreated before
            // the next put.
            val isInitialized = initializeAll()
            when {
                !isInitialized -> {
                    logger.error(classTag = TAG, msg = { "Cannot put data with key $key as storage is not initialized successfully." })
                    false
                }
                else -> putInFile(key, value, encrypt)
            }
        }
    }

    /**
     * Get value stored in a file.
     * @param key Key under which the data is stored.
     * @param valueType Class signifying the type of file stored.
     * @param encrypted Specifies whether the file should be decrypted using AndroidX.
     * @return Data stored in the file.
     */
    suspend fun <T : Any> get(key: String, valueType: KClass<T>, encrypted: Boolean): T? {
        return withContext(ioCoroutineContext) {
            val fileName = when (valueType) {
                JSONObject::class -> "$key.json"
                // These extensions must agree with getFileNameWithExtension, or a stored value
                // will not be found when read back.
                String::class, InputStream::class, ByteArray::class -> "$key.txt"
                else -> key
            }
            val file = File(moduleDirectory, fileName)
            val stream = try {
                when {
                    encrypted -> {
                        // The same default master key alias is used for every file, so the
                        // encrypted flag must match the one used in put.
                        val encryptedFile = getEncryptedFile(file)
                        encryptedFile.openFileInput()
                    }
                    else -> FileInputStream(file)
                }
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    classTag = TAG,
                    msg = { "Exception raised while accessing file with key $key" },
                    throwable = ex
                )
                // This exits the whole withContext block, so nothing is parsed when the file
                // cannot be opened.
                return@withContext null
            }

            try {
                // use closes the stream even if parsing below throws. The bytes are read as they
                // were stored, so binary data and line breaks come back unchanged.
                val content = stream.use { fileStream -> fileStream.readBytes() }
                when (valueType) {
                    // This conversion is safe because we've already confirmed the type of valueType, which
                    // defines the type of T.
                    String::class -> String(content) as T
                    JSONObject::class -> JSONObject(String(content)) as T
                    ByteArray::class -> content as T
                    InputStream::class -> (ByteArrayInputStream(content)) as T
                    else -> null
                }
            } catch (ex: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    classTag = TAG,
                    msg = { "Exception raised while accessing file content with key $key" },
                    throwable = ex
                )
                null
            }
        }
    }

    /**
     * Check if a file with the given key exists.
     * @param key Key of the data.
     * @return Whether the data exists.
     */
    suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // A missing directory or missing file yields null, reported as false.
            getFileFromFileName(key)?.exists()
        } ?: false
    }

    /**
     * Delete a file given the file key.
     * @param fileName Key of the data.
     * @param encrypted Currently unused.
     * @return True if file is deleted or does not exist, false if unable to delete.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun remove(fileName: String, encrypted: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            val file = getFileFromFileName(fileName)
            if (file != null) {
                file.delete()
            } else {
                logger.error(classTag = TAG, msg = { "Could not delete file with name $fileName as file does not exist" })
                true
            }
        }
    }

    /**
     * Delete all files managed by the storage.
     * @return True if all files are deleted, false otherwise.
     */
    suspend fun clearAll(): Boolean {
        return withContext(ioCoroutineContext) {
            // This deletes the directory itself as well as its files.
            moduleDirectory.deleteRecursively()
        }
    }

    private suspend fun <T> putInFile(key: String, value: T, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            val fileName = getFileNameWithExtension(key, value)
            val file = File(moduleDirectory, fileName)
            val stream = try {
                when (encrypt) {
                    true -> {
                        val encryptedFile = getEncryptedFile(file)
                        // EncryptedFile refuses to open an output stream over a file that already
                        // exists, so an encrypted key has to be removed before it can be written
                        // again.
                        encryptedFile.openFileOutput()
                    }
                    false -> FileOutputStream(file)
                }
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(classTag = TAG, throwable = e)
                logger.error(classTag = TAG, msg = { "Cannot put data with key $key as file with name $fileName is not accessible." }, throwable = e)
                return@withContext false
            }

            try {
                stream.use { fileStream ->
                    when (value) {
                        is InputStream -> {
                            value.use { input ->
                                // Only a stream that supports marks can be rewound; any other is
                                // written from where it stands.
                                if (input.markSupported()) input.reset()
                                // True only if at least one byte was copied, so an empty stream
                                // reports failure.
                                input.copyTo(fileStream) > 0
                            }
                        }
                        else -> {
                            val data = when (value) {
                                is JSONObject -> value.toString().toByteArray()
                                is String -> value.toByteArray()
                                is ByteArray -> value
                                else -> null
                            }
                            if (data != null) {
                                fileStream.write(data)
                                true
                            } else {
                                // Values of other types are not written and report false.
                                false
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(classTag = TAG, throwable = e)
                logger.error(classTag = TAG, msg = { "Failed to put data with key $key in file $fileName." }, throwable = e)
                false
            }
        }
    }

    private fun <T> getFileNameWithExtension(key: String, data: T): String {
        return when (data) {
            is JSONObject -> "$key.json"
            is String, is ByteArray, is InputStream -> "$key.txt"
            else -> key
        }
    }

    private fun getFileFromFileName(fileName: String): File? {
        val fileList = moduleDirectory.listFiles { _, name ->
            // Files without an extension are matched by their full name
            val extensionIndex = name.lastIndexOf('.')
            // A key matches a file whose name, minus the text after the last dot, equals it:
            // "a.b.txt" matches key "a.b", and "data" with no dot matches "data".
            fileName == if (extensionIndex >= 0) name.substring(0, extensionIndex) else name
        }
        // listFiles returns null when the module directory is missing, which becomes null here. If
        // several files share the key, such as "k.json" and "k.txt", which one is returned depends
        // on listing order.
        return fileList?.firstOrNull()
    }

    internal fun getEncryptedFile(file: File): EncryptedFile {
        val masterKey = MasterKey.Builder(appContext, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Content is encrypted in 4 KB segments, each keyed through HKDF.
        val fileEncryptionScheme = EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB

        return EncryptedFile.Builder(appContext, file, masterKey, fileEncryptionScheme).build()
    }

    companion object {
        private const val TAG = "FileStorage"
    }
}

/*
 * Keeps one module's key-value data in two Android SharedPreferences files: a plain one and one
 * encrypted through AndroidX EncryptedSharedPreferences. Every public call switches to the IO
 * coroutine context and picks a file by its encrypted flag. It returns null or false when the
 * encrypted file could not be created. Scalars are written as strings and parsed back by the
 * requested KClass, byte arrays as Base64, and data models and collections as Gson JSON. Both
 * files open lazily on first use, and the encrypted one's key and file are deleted and rebuilt
 * when opening it fails with a security or IO error.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Writes use commit, which blocks until the disk write ends, so that methods can return its
 * result; every call runs on the IO context.
 */
@SuppressLint("ApplySharedPref")
internal class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson
) {
    /**
     * The module name is appended, so each module gets its own plain file, for example "Core"
     * gives a name ending in "ForCore".
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor$moduleName"
    /**
     * The encrypted file is kept apart from the plain one, so the two never share entries under
     * the same key.
     */
    private val linkedinAudienceNetworkEncryptedKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkEncryptedKeyValueStoreSharedPreferencesFor$moduleName"

    private val nonEncryptedSharedPreferences: SharedPreferences by lazy {
        getMySharedPreferences()
    }

    /**
     * Null when creation failed with an error other than a security or IO error; lazy keeps that
     * null, so later calls do not try to create it again.
     */
    private val encryptedSharedPreferences: SharedPreferences? by lazy {
        getMyEncryptedSharedPreferences()
    }

    /**
     * Every scalar is read with getString because put stores it as text, so a stored value that
     * does not parse yields null; "abc" read as Int gives null.
     */
    suspend fun <T : Any> get(key: String, valueType: KClass<T>, encrypted: Boolean): T? {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypted) encryptedSharedPreferences else nonEncryptedSharedPreferences

            // Reached only for the encrypted file when it could not be created.
            targetRef ?: return@withContext null

            return@withContext when (valueType) {
                String::class -> targetRef.getString(key, null)
                // Lowercasing before the strict parse makes "TRUE" read as true, while "yes" or
                // "1" read as null.
                Boolean::class -> targetRef.getString(key, null)
                    ?.lowercase()?.toBooleanStrictOrNull()
                Int::class -> targetRef.getString(key, null)?.toIntOrNull()
                Long::class -> targetRef.getString(key, null)?.toLongOrNull()
                Float::class -> targetRef.getString(key, null)?.toFloatOrNull()
                // Malformed JSON text is logged and read as null rather than thrown.
                JSONObject::class -> try {
                    targetRef.getString(key, null)?.let { JSONObject(it) }
                } catch (ex: JSONException) {
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Error parsing JSONObject: ${targetRef.getString(key, null)}" },
                        ex
                    )
                    null
                }
                ByteArray::class -> targetRef.getString(key, null)
                    ?.let { Base64.decode(it, Base64.DEFAULT) }
                // The text is turned back into bytes as UTF-8, the Kotlin default, matching how
                // put reads a stream's text.
                InputStream::class -> targetRef.getString(key, null)
                    ?.let { ByteArrayInputStream(it.toByteArray()) }
                else -> null.also {
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Can't retrieve value for key: $key (with valueType: $valueType) as no matching type exists" }
                    )
                }
            } as T?
        }
    }

    /**
     * Parses the JSON that put writes for a DataModel; a missing key gives null without calling
     * Gson.
     */
    suspend fun <T : DataModel> getDataModel(key: String, valueType: KClass<T>, encrypted: Boolean): T? {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypted) encryptedSharedPreferences else nonEncryptedSharedPreferences

            targetRef ?: return@withContext null

            targetRef.getString(key, null)?.let {
                gson.fromJson(it, valueType.java)
            }
        }
    }

    /**
     * Reads the native string set written by putSet, not the JSON text that put writes for a
     * Collection; element types other than String give null.
     */
    suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>, encrypted: Boolean): Set<T>? {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypted) encryptedSharedPreferences else nonEncryptedSharedPreferences

            targetRef ?: return@withContext null

            return@withContext when (elementClass) {
                String::class -> targetRef.getStringSet(key, null)
                else -> null.also {
                    logger.warn(
                        "SharedPreferencesStorage",
                        { "Can't retrieve value for key: $key as no matching type exists" }
                    )
                }
            } as Set<T>?
        }
    }

    /**
     * Branches are tried in order, so a String takes the first branch and a DataModel that is also
     * a Collection is written through the DataModel branch. Int 42 is stored as "42", and Float
     * 1.5 as "1.5".
     */
    suspend fun <T> put(key: String, value: T, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypt) encryptedSharedPreferences else nonEncryptedSharedPreferences

            targetRef ?: return@withContext false

            // commit reports whether the value reached the disk, and that is what put returns.
            val isCommitted = when (value) {
                is String -> {
                    targetRef.edit().putString(key, value).commit()
                }
                is Boolean -> targetRef.edit().putString(key, value.toString()).commit()
                is Int -> targetRef.edit().putString(key, value.toString()).commit()
                is Long -> targetRef.edit().putString(key, value.toString()).commit()
                is Float -> targetRef.edit().putString(key, value.toString()).commit()
                is JSONObject -> targetRef.edit().putString(key, value.toString()).commit()
                is ByteArray -> targetRef.edit()
                    .putString(key, Base64.encodeToString(value, Base64.DEFAULT)).commit()
                is InputStream -> {
                    // Rewinds to the stream's mark where it has one, so the text is read from there
                    // rather than from wherever the caller left off.
                    if (value.markSupported()) value.reset()
                    // use closes the stream once its text is read, so the caller's stream can't be
                    // read again after put returns.
                    val inputStreamStringValue = value.bufferedReader().use { it.readText() }
                    targetRef.edit().putString(key, inputStreamStringValue).commit()
                }
                is DataModel -> targetRef.edit()
                    .putString(key, gson.toJson(value)).commit()
                is Collection<*> -> targetRef.edit()
                    .putString(key, gson.toJson(value)).commit()
                else -> {
                    logger.debug(
                        "SharedPreferencesStorage",
                        { "Can't store value: $value (for key: $key) as no matching type exists" }
                    )
                    // An unsupported type writes nothing and reports false.
                    return@withContext false
                }
            }
            return@withContext isCommitted
        }
    }

    /**
     * Only String elements are stored; each element goes through toString and the result becomes a
     * new set.
     */
    suspend fun <T : Any> putSet(key: String, value: Set<T>, elementClass: KClass<T>, encrypt: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypt) encryptedSharedPreferences else nonEncryptedSharedPreferences

            targetRef ?: return@withContext false

            when (elementClass) {
                String::class -> {
                    return@withContext targetRef.edit().putStringSet(key, value.map { it.toString() }.toSet()).commit()
                }
                else -> {
                    logger.debug(
                        "SharedPreferencesStorage",
                        { "Can't store value: $value as no matching type exists" }
                    )
                    return@withContext false
                }
            }
        }
    }

    suspend fun contains(key: String, encrypted: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypted) encryptedSharedPreferences else nonEncryptedSharedPreferences

            // An unavailable encrypted file reports the key as absent.
            targetRef?.contains(key) ?: false
        }
    }

    suspend fun remove(key: String, encrypted: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            val targetRef = if (encrypted) encryptedSharedPreferences else nonEncryptedSharedPreferences

            targetRef ?: return@withContext false

            // Removing a key that is not there counts as success and skips the write.
            if (targetRef.contains(key)) {
                targetRef.edit().remove(key).commit()
            } else {
                true
            }
        }
    }

    /**
     * The encrypted file is cleared only when the plain file cleared; a failed clear or an
     * unavailable encrypted file gives false.
     */
    suspend fun clearAll(): Boolean {
        return withContext(ioCoroutineContext) {
            nonEncryptedSharedPreferences.edit().clear().commit().let {
                if (it) {
                    encryptedSharedPreferences?.edit()?.clear()?.commit() ?: false
                } else {
                    false
                }
            }
        }
    }

    private fun getMySharedPreferences(): SharedPreferences {
        return appContext.getSharedPreferences(linkedinAudienceNetworkKeyValueStoreSharedPreferences, Context.MODE_PRIVATE)
    }

    private fun getMyEncryptedSharedPreferences(): SharedPreferences? {
        try {
            return createEncryptedSharedPreferences()
        } catch (ex: Exception) {
            return when (ex) {
                is GeneralSecurityException, is IOException -> {
                    // The key or the stored data can't be used: drop the master key entry
                    // and the stored preferences, then create them anew
                    deleteMasterKeyEntry()

                    // Old entries were encrypted under the dropped key and can't be decrypted any
                    // more, so the file is removed too.
                    deleteExistingPreferences()

                    // This second attempt is made once, outside the try, so an error here goes to
                    // the caller.
                    createEncryptedSharedPreferences()
                }
                else -> {
                    // Errors other than security or IO errors are reported and leave the encrypted
                    // file unavailable.
                    liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                        "SharedPreferencesStorage",
                        throwable = ex
                    )
                    null
                }
            }
        }
    }

    private fun deleteExistingPreferences() {
        // deleteSharedPreferences exists only from API 24; below that the file's contents are
        // cleared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext.deleteSharedPreferences(linkedinAudienceNetworkEncryptedKeyValueStoreSharedPreferences)
        } else {
            appContext.getSharedPreferences(
                linkedinAudienceNetworkEncryptedKeyValueStoreSharedPreferences,
                Context.MODE_PRIVATE
            ).edit().clear().commit()
        }
    }

    private fun deleteMasterKeyEntry() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The Android keystore must be loaded before entries can be read or deleted; it takes no
        // stream or password.
        keyStore.load(null)
        keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
    }

    private fun createEncryptedSharedPreferences(): SharedPreferences {
        // Uses the default alias, the same one deleteMasterKeyEntry removes; the builder reuses
        // the key under that alias or creates one.
        val masterKey = MasterKey.Builder(appContext, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Key names are encrypted deterministically with AES256-SIV, so the same name finds the
        // same entry again; values use AES256-GCM.
        return EncryptedSharedPreferences.create(
            appContext,
            linkedinAudienceNetworkEncryptedKeyValueStoreSharedPreferences,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}

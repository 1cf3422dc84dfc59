package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences

import com.linkedin.audiencenetwork.core.CoroutineContextType

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

/**
 * A shared preferences object used to store an "index" of sorts.
 *
 * This index will be used to map keys for storage or file data based on the desired storage type.
 * This allows for SharedPreferences to be used to abstract some of the storage types away from the caller.
 *
 * Uses the application context and the io coroutine context.
 */
internal class DirectorySharedPreferences(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
) {
    /**
     * MODE_PRIVATE keeps this index file readable only by the app itself.
     */
    private var sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences("linkedinAudienceNetworkDirectorySharedPreferences", Context.MODE_PRIVATE)

    /** Return a reference to the SharedPreferences instance */
    suspend fun getDirectorySharedPreferences(): SharedPreferences {
        return withContext(ioCoroutineContext) {
            return@withContext sharedPreferences
        }
    }

    /** Store a key-value pair in the storage type directory */
    suspend fun storeInDirectory(key: String, store: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            // commit() writes synchronously and returns whether the write succeeded, which is why
            // it runs on the IO context.
            sharedPreferences.edit().putString(key, store.toString()).commit()
        }
    }

    /** Retrieve a key-value pair from the storage type directory */
    suspend fun getFromDirectory(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            // A missing key yields null instead of reaching valueOf.
            if (!containsInDirectory(key)) {
                return@withContext null
            }
            val storeType = sharedPreferences.getString(key, null)
            return@withContext storeType?.let {
                // valueOf throws IllegalArgumentException if the stored string is not an exact
                // DataStorageType name.
                DataStorageType.valueOf(storeType)
            }
        }
    }
    /** Remove a key-value pair from the storage type directory */
    suspend fun removeFromDirectory(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.edit().remove(key).commit()
        }
    }
    /** Check if a directory contains a key-value pair */
    suspend fun containsInDirectory(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.contains(key)
        }
    }
}

package com.linkedin.audiencenetwork.core.internal.persistence

/**
 * Remove an entry from the given storage type.
 *
 * @return true if the remove is successful, otherwise false
 */
internal suspend fun KeyValueStoreImpl.removeFromStorage(storage: DataStorageType, key: String): Boolean {
    // The when is exhaustive over the enum, so a new storage type won't compile until handled
    // here. The boolean selects the encrypted variant.
    return when (storage) {
        DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key, false)
        DataStorageType.ENCRYPTED_SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key, true)
        DataStorageType.FILE -> fileStorage.remove(key, false)
        DataStorageType.ENCRYPTED_FILE -> fileStorage.remove(key, true)
    }
}

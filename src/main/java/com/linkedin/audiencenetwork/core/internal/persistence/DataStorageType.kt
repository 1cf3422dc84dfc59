package com.linkedin.audiencenetwork.core.internal.persistence

/**
 * An enum object used to specify the data store type for a given key value pair in the DirectorySharedPreferences.
 * */
internal enum class DataStorageType {
    /**
     * Entry names are persisted as strings and parsed back with valueOf, so renaming one breaks
     * existing stored entries.
     */
    SHARED_PREFERENCES,
    ENCRYPTED_SHARED_PREFERENCES,
    FILE,
    ENCRYPTED_FILE,
}

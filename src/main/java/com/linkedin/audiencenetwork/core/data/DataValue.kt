/*
 * Models typed data values as a closed set of scalar wrappers and list wrappers. Each scalar
 * wrapper holds a nullable value plus a Timestamp. Each list wrapper holds a nullable list of one
 * scalar type. Scalar types compare and hash on their value alone, so two readings of the same
 * value taken at different times count as equal. List types build on that: getLatest picks the
 * element with the largest timestamp in milliseconds, and equals and hashCode treat the list as an
 * unordered collection of values. Because timestamps never enter equality, elements with the same
 * value collapse into one when a list is turned into a set.
 */
package com.linkedin.audiencenetwork.core.data

import com.linkedin.audiencenetwork.core.Timestamp

/**
 * Sealed data types.
 */
sealed class DataValue : DataModel {
    /**
     * Base for the list wrappers. T ties each list type to exactly one scalar subtype, so
     * getLatest returns that scalar type, e.g. ListIntValue yields IntValue?.
     */
    sealed class ListDataValue<T : DataValue> : DataValue() {
        /**
         * Gets the latest value of the list.
         */
        abstract fun getLatest(): T?
    }

    /**
     * Data type that will store StringValue.
     */
    data class StringValue(
        val value: String?,
        val timestamp: Timestamp
    ) : DataValue() {
        // Equality ignores the timestamp.
        override fun equals(other: Any?): Boolean {
            // The same-reference check returns early, before any class or value comparison.
            if (this === other) return true
            // Uses an exact class match rather than an is-check, so only another StringValue can
            // match and the cast on the next line cannot fail.
            if (other == null || javaClass != other.javaClass) return false
            val that = other as StringValue
            return value == that.value
        }

        override fun hashCode(): Int {
            // A null value hashes to 0. The timestamp is left out here as in equals, so equal
            // objects share a hash and stay usable as set elements and map keys.
            return value?.hashCode() ?: 0
        }
    }

    /**
     * Data type that will store BooleanValue.
     */
    data class BooleanValue(
        val value: Boolean?,
        val timestamp: Timestamp
    ) : DataValue() {
        // Equality ignores the timestamp.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as BooleanValue
            // Two BooleanValue objects whose value is null are equal whatever their timestamps.
            return value == that.value
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }
    }

    /**
     * Data type that will store IntValue.
     */
    data class IntValue(
        val value: Int?,
        val timestamp: Timestamp
    ) : DataValue() {
        // Equality ignores the timestamp.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as IntValue
            // For example, IntValue(3, t1) equals IntValue(3, t2) even when t1 and t2 differ.
            return value == that.value
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }
    }

    /**
     * Data type that will store LongValue.
     */
    data class LongValue(
        val value: Long?,
        val timestamp: Timestamp
    ) : DataValue() {
        // Equality ignores the timestamp.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as LongValue
            return value == that.value
        }

        override fun hashCode(): Int {
            // Only the value feeds the hash, matching equals.
            return value?.hashCode() ?: 0
        }
    }

    /**
     * Data type that will store FloatValue.
     */
    data class FloatValue(
        val value: Float?,
        val timestamp: Timestamp
    ) : DataValue() {
        // Equality ignores the timestamp.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as FloatValue
            return value == that.value
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }
    }

    /**
     * Data type that will store DoubleValue.
     */
    data class DoubleValue(
        val value: Double?,
        val timestamp: Timestamp
    ) : DataValue() {
        // Equality ignores the timestamp.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as DoubleValue
            return value == that.value
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }
    }

    /**
     * Data type that will store [ListStringValue].
     */
    data class ListStringValue(
        val value: List<StringValue>?
    ) : ListDataValue<StringValue>() {
        /**
         * maxByOrNull returns null when the list is null or empty. On tied timestamps it keeps the
         * first element with the largest one, e.g. timestamps 5, 9, 9 give the element at index 1.
         */
        override fun getLatest() =
            value?.maxByOrNull { it.timestamp.timestampInMillis }

        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ListStringValue
            if (that.value == null || value == null) return false
            // Lists of different lengths are never equal, even when they hold the same distinct
            // values.
            if (value.size != that.value.size) return false

            for (i in value.indices) {
                if (that.value[i].javaClass != value[i].javaClass) return false
            }

            // Order and timestamps are ignored, so ["a"@t1, "b"@t2] equals ["b"@t3, "a"@t4].
            // Duplicates count only through the length check, so ["a","a","b"] equals
            // ["a","b","b"]: both have length 3 and the set {"a","b"}.
            return value.size == that.value.size && value.toSet() == that.value.toSet()
        }

        // Hashes the elements as a set, so lists that equals matches share a hash in any order.
        override fun hashCode(): Int {
            return value?.toSet().hashCode()
        }
    }

    /**
     * Data type that will store [ListBooleanValue].
     */
    data class ListBooleanValue(
        val value: List<BooleanValue>?
    ) : ListDataValue<BooleanValue>() {
        /**
         * Returns the BooleanValue with the newest timestamp, or null for a null or empty list.
         */
        override fun getLatest() =
            value?.maxByOrNull { it.timestamp.timestampInMillis }

        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ListBooleanValue
            if (that.value == null || value == null) return false
            if (value.size != that.value.size) return false

            for (i in value.indices) {
                if (that.value[i].javaClass != value[i].javaClass) return false
            }
            // Follows the same rule as the other list types: equal length plus equal sets of
            // values, so [true, false] equals [false, true].
            return value.size == that.value.size && value.toSet() == that.value.toSet()
        }

        override fun hashCode(): Int {
            // Each element hashes by its value alone, so the set hash is the sum of the distinct
            // values' hashes. A null list hashes to 0 through the nullable hashCode extension.
            return value?.toSet().hashCode()
        }
    }

    /**
     * Data type that will store [ListIntValue].
     */
    data class ListIntValue(
        val value: List<IntValue>?
    ) : ListDataValue<IntValue>() {
        /**
         * Picks the IntValue whose timestamp in milliseconds is largest; the int values themselves
         * play no part in the choice.
         */
        override fun getLatest() =
            value?.maxByOrNull { it.timestamp.timestampInMillis }

        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ListIntValue
            if (that.value == null || value == null) return false
            if (value.size != that.value.size) return false

            for (i in value.indices) {
                if (that.value[i].javaClass != value[i].javaClass) return false
            }
            // For example, [1@t1, 2@t2] equals [2@t3, 1@t4], while [1, 2] never equals [1, 2, 2]
            // because the lengths differ.
            return value.size == that.value.size && value.toSet() == that.value.toSet()
        }

        override fun hashCode(): Int {
            return value?.toSet().hashCode()
        }
    }

    /**
     * Data type that will store [ListLongValue].
     */
    data class ListLongValue(
        val value: List<LongValue>?
    ) : ListDataValue<LongValue>() {
        /**
         * For a list of LongValue readings, picks the one whose timestamp in milliseconds is
         * largest.
         */
        override fun getLatest() =
            value?.maxByOrNull { it.timestamp.timestampInMillis }

        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ListLongValue
            if (that.value == null || value == null) return false
            if (value.size != that.value.size) return false

            for (i in value.indices) {
                if (that.value[i].javaClass != value[i].javaClass) return false
            }
            // Elements match by value only, so the timestamps inside each LongValue never affect
            // the result.
            return value.size == that.value.size && value.toSet() == that.value.toSet()
        }

        override fun hashCode(): Int {
            return value?.toSet().hashCode()
        }
    }

    /**
     * Data type that will store [ListFloatValue].
     */
    data class ListFloatValue(
        val value: List<FloatValue>?
    ) : ListDataValue<FloatValue>() {
        /**
         * A null or empty list gives null. Otherwise the newest FloatValue is returned, even if
         * its own value is null.
         */
        override fun getLatest() =
            value?.maxByOrNull { it.timestamp.timestampInMillis }

        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ListFloatValue
            if (that.value == null || value == null) return false
            if (value.size != that.value.size) return false

            for (i in value.indices) {
                if (that.value[i].javaClass != value[i].javaClass) return false
            }
            // The set comparison uses FloatValue.equals and hashCode, so matching depends on the
            // wrapped Float values alone.
            return value.size == that.value.size && value.toSet() == that.value.toSet()
        }

        override fun hashCode(): Int {
            return value?.toSet().hashCode()
        }
    }

    /**
     * Data type that will store [ListDoubleValue].
     */
    data class ListDoubleValue(
        val value: List<DoubleValue>?
    ) : ListDataValue<DoubleValue>() {
        /**
         * Ties on timestamp resolve to the earliest position in the list.
         */
        override fun getLatest() =
            value?.maxByOrNull { it.timestamp.timestampInMillis }

        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) return false
            val that = other as ListDoubleValue
            if (that.value == null || value == null) return false
            if (value.size != that.value.size) return false

            for (i in value.indices) {
                if (that.value[i].javaClass != value[i].javaClass) return false
            }
            // Returns true only once the length check above has passed and both sets of
            // DoubleValue hold the same values.
            return value.size == that.value.size && value.toSet() == that.value.toSet()
        }

        override fun hashCode(): Int {
            // The hash does not depend on order and agrees with equals, so reordering the list
            // leaves it unchanged.
            return value?.toSet().hashCode()
        }
    }
}

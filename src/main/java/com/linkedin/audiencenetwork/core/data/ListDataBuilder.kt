package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds a list of the generic {@link Class} [T] for the given JSONArray.
 * If [jsonArray] is null, returns an empty list.
 */
object ListDataBuilder {
    /**
     * Must stay inline with reified T, because element types are checked against T's class at
     * runtime.
     */
    inline fun <reified T> get(jsonArray: JSONArray?, dataModelBuilder: DataModelBuilder? = null): List<T> {
        if (jsonArray == null) return listOf()
        val resultList = ArrayList<T>()

        for (i in 0 until jsonArray.length()) {
            val jsonValue = jsonArray.get(i)
            if (DataModel::class.java.isAssignableFrom(T::class.java)) {
                if (dataModelBuilder == null) {
                    throw JSONException("${T::class.java.simpleName} is of type 'DataModel' but no 'DataModelBuilder' is provided")
                }
                // Each element must be a JSON object here; any other value fails the cast.
                resultList.add(dataModelBuilder.build(jsonValue as JSONObject) as T)
            } else if (jsonValue is Double && T::class == Float::class) {
                resultList.add(jsonValue.toFloat() as T)
            } else if (jsonValue is Int && T::class == Float::class) {
                resultList.add(jsonValue.toFloat() as T)
            } else if (jsonValue is Int && T::class == Long::class) {
                // Small whole numbers are parsed as Int, so they are widened for Long and Double.
                resultList.add(jsonValue.toLong() as T)
            } else if ((jsonValue is Int || jsonValue is Long) && T::class == Double::class) {
                resultList.add((jsonValue as Number).toDouble() as T)
            } else if (T::class.java.isInstance(jsonValue)) {
                resultList.add(jsonValue as T)
            } else {
                // An element of any other type aborts the whole list rather than being skipped.
                throw JSONException("Unsupported type: ${T::class.java.simpleName} for jsonValue: $jsonValue")
            }
        }
        return resultList
    }
}

/*
 * Checks how RestliEncoder turns parsed JSON into Rest.li-style text. Objects become parenthesised
 * key:value pairs and arrays become List(...). JSON null stays the literal null, and keys and
 * string values are URL-encoded with spaces as plus signs.
 */
package com.linkedin.audiencenetwork.core

import com.linkedin.audiencenetwork.core.internal.RestliEncoder
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class RestliEncoderTest {
    private fun encoded(json: String) = RestliEncoder.getEncodedValue(Json.parseToJsonElement(json))

    @Test
    fun objectsListsAndNestedValues() {
        assertEquals("(a:1,b:true)", encoded("""{"a":1,"b":true}"""))
        assertEquals("List(1,2,x)", encoded("""[1,2,"x"]"""))
        assertEquals("(ids:List(1,2),inner:(k:v),none:null)", encoded("""{"ids":[1,2],"inner":{"k":"v"},"none":null}"""))
    }

    @Test
    fun stringsAreUrlEncoded() {
        // The reserved characters &, =, ( and ) are percent-encoded as %26, %3D, %28 and %29, so a
        // value can never be read as structure.
        assertEquals("(a+key:b+c%26d%3D%28%29)", encoded("""{"a key":"b c&d=()"}"""))
        assertEquals("x%3Ay", encoded(""""x:y""""))
    }

    @Test
    fun emptyObjectAndList() {
        assertEquals("()", encoded("{}"))
        assertEquals("List()", encoded("[]"))
    }
}

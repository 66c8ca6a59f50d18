/*
 * Checks that JSON null becomes Java null both in an array and in an object nested inside it.
 */
package com.obrinex.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class DictionaryUtilsTest {
    @Test
    public void jsonNullBecomesNullAtAnyDepth() throws Exception {
        assertEquals(Collections.singletonMap("a", Arrays.asList(null, Collections.singletonMap("b", null))),
                DictionaryUtils.toMap(new JSONObject("{\"a\":[null,{\"b\":null}]}")));
    }
}

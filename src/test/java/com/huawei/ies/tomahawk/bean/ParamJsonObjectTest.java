/*
 * Tests ParamJsonObject and ParamJsonArray: parsing text and writing it back compactly, indented
 * output, building from collections, arrays, maps and beans, writes by index, and exceptions on
 * malformed text or an absent key. Only the last test loads rules, to pass a bad escape through
 * checkParam.
 */
package com.huawei.ies.tomahawk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONException;
import com.huawei.ies.tomahawk.TestRules;
import com.huawei.ies.tomahawk.manager.ParamCheckManager;
import com.huawei.ies.tomahawk.sdk.service.RestResponse;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ParamJsonObjectTest {
    @Test
    public void parsesAndWritesBackTheSameValues() {
        // The string value holds an escaped quote, backslash, a Unicode escape, a newline and an
        // escaped slash; the assertion below expects all of them resolved.
        String text = "{\"s\":\"a\\\"b\\\\c\\u0041\\n\\/\",\"i\":42,\"l\":3000000000,\"d\":-1.5,"
                + "\"t\":true,\"f\":false,\"n\":null,\"o\":{\"k\":[1,\"x\",{}]}}";
        ParamJsonObject json = new ParamJsonObject(text);
        assertEquals("a\"b\\cA\n/", json.get("s"));
        // 42 fits an int and comes back as Integer, while 3000000000 does not and comes back as
        // Long; equals would fail on a mismatched box type.
        assertEquals(42, json.get("i"));
        assertEquals(3000000000L, json.get("l"));
        assertEquals(-1.5, json.get("d"));
        assertEquals(Boolean.FALSE, json.get("f"));
        // JSON null is stored as the EMPTY_OBJECT sentinel, not as Java null, which get treats as
        // an absent key.
        assertSame(ParamJsonObject.EMPTY_OBJECT, json.get("n"));
        assertEquals("42", json.getString("i"));
        assertEquals(8, json.length());
        // Written back, the Unicode escape and the escaped slash come out as plain characters,
        // since quote escapes only quote, backslash and control characters; keys keep their
        // insertion order.
        assertEquals("{\"s\":\"a\\\"b\\\\cA\\n/\",\"i\":42,\"l\":3000000000,\"d\":-1.5,"
                + "\"t\":true,\"f\":false,\"n\":null,\"o\":{\"k\":[1,\"x\",{}]}}", json.toString());
        assertTrue(new ParamJsonObject(json.toString()).isEqualsThisObject(json));
        assertFalse(new ParamJsonObject(text.replace("42", "43")).isEqualsThisObject(json));
        // The sentinel never equals a real object, not even an empty one.
        assertFalse(ParamJsonObject.EMPTY_OBJECT.isEqualsThisObject(new ParamJsonObject()));
    }

    @Test
    public void writesIndentedText() {
        // With indent factor 2 each nesting level adds two spaces, and the one-element [2] stays
        // on one line.
        assertEquals("[\n  1,\n  {\n    \"a\": [2],\n    \"b\": null\n  }\n]",
                new ParamJsonArray("[1,{\"a\":[2],\"b\":null}]").toString(2));
    }

    @Test
    public void buildsFromCollectionsArraysMapsAndBeans() {
        RestResponse<String> response = new RestResponse<String>();
        response.setErrorCode("0000000001");
        assertEquals("[1,\"x\",null,[2,3],{\"k\":true}]", new ParamJsonArray(Arrays.<Object>asList(1, "x", null,
                new int[] {2, 3}, Collections.singletonMap("k", true))).toString());
        // Keys come from getErrorCode, isSuccess and getErrorMessage; the unset message is null
        // and wrap turns it into EMPTY_OBJECT.
        ParamJsonObject bean = new ParamJsonObject(response);
        assertEquals("0000000001", bean.get("errorCode"));
        assertEquals(Boolean.FALSE, bean.get("success"));
        assertSame(ParamJsonObject.EMPTY_OBJECT, bean.get("errorMessage"));
        // A JsonString is written as its own text, without quotes.
        JsonString raw = () -> "{\"raw\":1}";
        assertEquals("[{\"raw\":1}]", new ParamJsonArray().put(raw).toString());
    }

    @Test
    public void putByIndexPadsWithNull() {
        ParamJsonArray array = new ParamJsonArray("[1]");
        // Writing index 2 of a one-element array pads index 1 with null.
        array.updateIndexValue(2, "x").put(0, true);
        assertEquals("[true,null,\"x\"]", array.toString());
        try {
            array.put(-1, 1);
            fail();
        } catch (JSONException expected) {
            // a negative index is refused
        }
    }

    @Test
    public void malformedTextThrowsJsonException() {
        // Wrong top-level type, missing colon, missing comma, unclosed brace, bad Unicode escape
        // and unknown escape.
        String[] texts = {"[1]", "{\"a\" 1}", "{\"a\":1 \"b\":2}", "{\"a\":1", "{\"a\":\"\\uZZZZ\"}", "{\"a\":\"\\q\"}"};
        for (String text : texts) {
            try {
                new ParamJsonObject(text);
                fail(text);
            } catch (JSONException expected) {
                // every malformed text fails the same way
            }
        }
        try {
            new ParamJsonObject().get("absent");
            fail();
        } catch (JSONException expected) {
            // a missing key is refused
        }
    }

    @Test
    public void badUnicodeEscapeFailsTheCheck() throws Exception {
        TestRules.load();
        // Through checkParam the bad escape gives false rather than an exception.
        assertFalse(ParamCheckManager.getInstance().checkParam("rules.v", "[{\"code\":\"\\uZZZZ\"}]"));
    }
}

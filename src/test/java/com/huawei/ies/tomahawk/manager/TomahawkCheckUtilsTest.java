/*
 * Checks that TomahawkCheckUtils.validateRequest chooses rules from the request's method and path
 * info and applies them to a fastjson object or array; bodies stay empty because the payload is
 * passed as a separate argument.
 */
package com.huawei.ies.tomahawk.manager;

import static com.huawei.ies.tomahawk.TestRules.request;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.ies.tomahawk.TestRules;

import org.junit.Test;

public class TomahawkCheckUtilsTest {
    @Test
    public void checksFastjsonPayloadAgainstTheRulesOfTheRequest() throws Exception {
        TestRules.load();
        assertTrue(TomahawkCheckUtils.validateRequest(request("POST", "/shop/items", ""),
                JSON.parseObject("{\"title\":\"pen\"}")));
        assertFalse(TomahawkCheckUtils.validateRequest(request("POST", "/shop/items", ""),
                JSON.parseObject("{\"title\":\"\"}")));
        assertTrue(TomahawkCheckUtils.validateRequest(request("POST", "/shop/orders", ""),
                JSON.parseArray("[{\"title\":\"pen\"},{\"title\":\"cup\"}]")));
        // One failing element fails the whole array.
        assertFalse(TomahawkCheckUtils.validateRequest(request("POST", "/shop/orders", ""),
                JSON.parseArray("[{\"title\":\"pen\"},{\"price\":1}]")));
        // Unlike checkParam with a key that has no rules, a path with no rules gives false here,
        // and so does a null request.
        assertFalse(TomahawkCheckUtils.validateRequest(request("POST", "/shop/nowhere", ""), new JSONObject()));
        assertFalse(TomahawkCheckUtils.validateRequest(null, new JSONArray()));
    }
}

/*
 * Drives one validator at a time through checkParam with key rules.v and the rules loaded by
 * TestRules, asserting each verdict: text patterns and lengths, numeric limits, conditions on
 * another parameter, operators and null, nested objects, delimited strings and a recording
 * self-defined checker.
 */
package com.huawei.ies.tomahawk.paramcheck;

import static org.junit.Assert.assertEquals;

import com.huawei.ies.tomahawk.TestRules;
import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.manager.ParamCheckManager;
import com.huawei.ies.tomahawk.sdk.service.ISelfDefineParamChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each validator through the rules of rules.xml, module "rules", checker "v".
 */
public class ParamTest {
    @BeforeClass
    public static void loadRules() throws Exception {
        TestRules.load();
    }

    /**
     * The payload doubles as the assertion message, so a failure shows which case broke.
     */
    private static void check(boolean expected, String json) {
        assertEquals(json, expected, ParamCheckManager.getInstance().checkParam("rules.v", json));
    }

    @Test
    public void textValidators() {
        // Upper-case letters pass, while a digit among them fails.
        check(true, "{\"code\":\"ABC\"}");
        check(false, "{\"code\":\"AB1\"}");
        check(true, "{\"nick\":\"ab\"}");
        // Two characters pass; one or five fail.
        check(false, "{\"nick\":\"a\"}");
        check(false, "{\"nick\":\"abcde\"}");
        check(true, "{\"zh\":\"ab\u4e2d\"}");
        // One non-ASCII character is accepted, two are not.
        check(false, "{\"zh\":\"ab\u4e2d\u6587\"}");
        check(true, "{\"pin\":\"1234\"}");
        check(false, "{\"pin\":\"12345\"}");
        check(true, "{\"yes\":\"y\",\"no\":\"x\"}");
        // yes accepts y and no accepts x, while n fails both.
        check(false, "{\"yes\":\"n\"}");
        check(false, "{\"no\":\"n\"}");
    }

    @Test
    public void numberValidators() {
        check(true, "{\"low\":10,\"high\":10.0,\"age\":30}");
        check(false, "{\"low\":9}");
        check(false, "{\"high\":11}");
        check(false, "{\"age\":-1}");
        // Text that is not a number fails.
        check(false, "{\"age\":\"old\"}");
        // spaces around a number are allowed by min, max and range
        check(true, "{\"low\":\" 10 \",\"high\":\"9 \"}");
        check(true, "{\"age\":\" 30\"}");
    }

    @Test
    public void conditionComparesAnotherParameter() {
        check(true, "{\"type\":\"auto\",\"mode\":\"x\"}");
        // Whether mode passes depends on the value of type.
        check(false, "{\"type\":\"off\",\"mode\":\"x\"}");
        check(true, "{\"type\":\"abc\",\"limit\":\"x\"}");
        check(false, "{\"type\":\"abcd\",\"limit\":\"x\"}");
        // limit fails when type is absent, as well as when type is abcd.
        check(false, "{\"limit\":\"x\"}");
    }

    @Test
    public void operatorsAndIsNull() {
        // An explicit null passes the rule for opt.
        check(true, "{\"opt\":null}");
        check(true, "{\"opt\":\"12\"}");
        check(false, "{\"opt\":\"x\"}");
        check(true, "{\"word\":\"abc\"}");
        check(false, "{\"word\":\"12\"}");
    }

    @Test
    public void redirectsAndComplexParameters() {
        check(true, "{\"addr\":{\"city\":\"Rome\"}}");
        check(false, "{\"addr\":{\"city\":\"\"}}");
        check(false, "{\"addr\":{}}");
        check(true, "{\"tags\":\"a,b\"}");
        check(false, "{\"tags\":\"a,B\"}");
        // Items are name::value pairs split on | and ,; mb::2000 fails, and an item without ::
        // fails.
        check(true, "{\"flows\":\"IN::20000,mb::100|flowRate::200\"}");
        check(false, "{\"flows\":\"IN::20000,mb::2000|flowRate::200\"}");
        check(false, "{\"flows\":\"IN::20000,mb\"}");
        // each nested item is checked once, however many fields it has
        final List<String> seen = new ArrayList<String>();
        // List.add always returns true, so the recorder passes every value it records.
        ISelfDefineParamChecker recorder = new ISelfDefineParamChecker() {
            @Override
            public boolean checker(String operation, ParamJsonObject requestParams) {
                return seen.add(requestParams.getString(operation));
            }

            @Override
            public String getCheckerTag() {
                return "seen";
            }
        };
        ParamCheckerRegistry.getInstance().bind(recorder, null);
        check(true, "{\"flows\":\"seen::a|mb::1,seen::b\"}");
        ParamCheckerRegistry.getInstance().unbind(recorder, null);
        // Exactly the two seen values, in order, were recorded.
        assertEquals(Arrays.asList("a", "b"), seen);
        // a complex parameter without a validator is checked by the rules of its own checker
        check(true, "{\"box\":{\"age\":30}}");
        // The nested age limit rejects 300.
        check(false, "{\"box\":{\"age\":300}}");
    }
}

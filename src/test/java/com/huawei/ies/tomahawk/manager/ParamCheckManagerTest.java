/*
 * Tests ParamCheckManager.checkParam with the rules TestRules loads, mostly under the key
 * shop.items.POST: merged rule files, object and array payloads given as text or as parsed values,
 * required and unconfigured parameters, a key without rules, malformed text and a nested
 * parameter. Every case expects a boolean verdict, none an exception.
 */
package com.huawei.ies.tomahawk.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.ies.tomahawk.TestRules;
import com.huawei.ies.tomahawk.bean.ParamJsonArray;
import com.huawei.ies.tomahawk.bean.ParamJsonObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParamCheckManagerTest {
    private static final String ITEMS = "shop.items.POST";

    /**
     * The singleton holds the rules loaded once in loadRules, shared by all tests in the class.
     */
    private final ParamCheckManager manager = ParamCheckManager.getInstance();

    @BeforeClass
    public static void loadRules() throws Exception {
        TestRules.load();
    }

    @Test
    public void filesOfOneModuleAreMerged() {
        // title comes from shop.xml, color from shop-extra.xml
        assertTrue(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"color\":\"red\"}"));
        assertFalse(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"color\":\"green\"}"));
        assertFalse(manager.checkParam(ITEMS, "{\"title\":\"\",\"color\":\"red\"}"));
    }

    @Test
    public void checksEveryKindOfPayload() {
        assertTrue(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"price\":2.5}"));
        // An array passes only if every element passes; one failing element fails it all.
        assertTrue(manager.checkParam(ITEMS, "[{\"title\":\"pen\"},{\"title\":\"cup\"}]"));
        assertFalse(manager.checkParam(ITEMS, "[{\"title\":\"pen\"},{\"title\":\"teapot for two\"}]"));
        assertTrue(manager.checkParam(ITEMS, new ParamJsonObject("{\"title\":\"pen\"}")));
        assertFalse(manager.checkParam(ITEMS, new ParamJsonArray("[{\"title\":\"pen\",\"price\":-1}]")));
    }

    @Test
    public void requiredMissingOrUnconfiguredParameterFails() {
        assertFalse(manager.checkParam(ITEMS, "{\"price\":3}"));
        // A parameter the rules do not name fails even beside a valid title.
        assertFalse(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"owner\":\"me\"}"));
    }

    @Test
    public void moduleWithoutRulesPasses() {
        // A key with no rules passes any payload.
        assertTrue(manager.checkParam("nowhere.POST", "{\"anything\":1}"));
    }

    @Test
    public void malformedJsonFails() {
        assertFalse(manager.checkParam(ITEMS, "{\"title\" \"pen\"}"));
        assertFalse(manager.checkParam(ITEMS, "[{\"title\":\"pen\"}"));
        // Text that is not JSON at all gives false.
        assertFalse(manager.checkParam(ITEMS, "title=pen"));
    }

    @Test
    public void complexParameterIsCheckedByItsOwnRules() {
        assertTrue(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"seller\":{\"nick\":\"bob\"}}"));
        assertFalse(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"seller\":{\"nick\":\"Bob\"}}"));
        // An empty nested object fails as well.
        assertFalse(manager.checkParam(ITEMS, "{\"title\":\"pen\",\"seller\":{}}"));
    }
}

/*
 * Drives the singleton delegate's request checks against rules that TestRules.load reads once
 * before the tests. Path variables, query values and JSON bodies, whether an object or an array of
 * objects, must each fit their rule. An unknown path or method fails. An excluded URL matches only
 * when both its path and method match.
 */
package com.huawei.ies.tomahawkrestadapter.delegater;

import static com.huawei.ies.tomahawk.TestRules.request;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.ies.tomahawk.TestRules;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class CloudsopRestDelegateTest {
    private final CloudsopRestDelegate delegate = CloudsopRestDelegate.getInstance();

    /**
     * JUnit runs this before it creates any test instance, so the field's getInstance call happens
     * after the rules are loaded.
     */
    @BeforeClass
    public static void loadRules() throws Exception {
        TestRules.load();
    }

    @Test
    public void pathVariablesQueryAndBodyAreChecked() {
        assertTrue(delegate.validateRequest(request("GET", "/shop/items/42", "")));
        // "x4/" is rejected where "42" is accepted, so the path segment is held to its rule.
        assertFalse(delegate.validateRequest(request("GET", "/shop/items/x4/", "")));
        assertTrue(delegate.validateRequest(request("GET", "/shop/items",
                Collections.singletonMap("page", new String[] {"5"}), "")));
        // The same query name passes with "5" and fails with "500", so the value itself is
        // checked, not only the name.
        assertFalse(delegate.validateRequest(request("GET", "/shop/items",
                Collections.singletonMap("page", new String[] {"500"}), "")));
        assertTrue(delegate.validateRequest(request("POST", "/shop/items", "{\"title\":\"pen\"}")));
        // An empty title fails the body rule even though the field is present.
        assertFalse(delegate.validateRequest(request("POST", "/shop/items", "{\"title\":\"\"}")));
        assertTrue(delegate.validateRequest(request("POST", "/shop/orders", "[{\"title\":\"pen\"}]")));
        // For an array body each element is checked: an element without a title fails the whole
        // request.
        assertFalse(delegate.validateRequest(request("POST", "/shop/orders", "[{\"price\":1}]")));
    }

    @Test
    public void unknownPathOrMethodFails() {
        assertFalse(delegate.validateRequest(request("GET", "/shop/nowhere", "")));
        // The path is known, but PUT has no rule there, so the request fails.
        assertFalse(delegate.validateRequest(request("PUT", "/shop/items", "{\"title\":\"pen\"}")));
    }

    @Test
    public void pathWithoutParamsPassesOnlyWhenNoneAreSent() {
        assertTrue(delegate.validateRequest(request("DELETE", "/shop/cart", "")));
        // Any query parameter fails a path whose rule declares none.
        assertFalse(delegate.validateRequest(request("DELETE", "/shop/cart",
                Collections.singletonMap("all", new String[] {"1"}), "")));
    }

    @Test
    public void excludedPathMatchesByMethod() {
        assertTrue(delegate.isMatchExcludeUrls(request("GET", "/shop/status", "")));
        // Same path as above, but POST is not excluded, so exclusion needs path and method
        // together.
        assertFalse(delegate.isMatchExcludeUrls(request("POST", "/shop/status", "")));
        assertFalse(delegate.isMatchExcludeUrls(request("GET", "/shop/items", "")));
    }
}

/*
 * Supplies the tests with loaded check rules and with fake servlet requests. load reads one
 * configuration file into ParamCheckManager and CloudsopRestDelegate under the class lock and at
 * most once while a static flag stays set; request builds an HttpServletRequest as a dynamic proxy
 * that answers five methods from its arguments. Tests call load before any check that needs the
 * rules.
 */
package com.huawei.ies.tomahawk;

import com.huawei.ies.tomahawk.manager.ParamCheckManager;
import com.huawei.ies.tomahawkrestadapter.delegater.CloudsopRestDelegate;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Loads the test rules as the filter does, and builds requests for the checks.
 */
public final class TestRules {
    /**
     * Set only after both reads return, so a read that throws leaves it false and the next call to
     * load tries again.
     */
    private static boolean loaded;

    private TestRules() {
    }

    /**
     * Loads src/test/resources/tomahawk/tomahawkCfg.xml into both singletons, once.
     */
    public static synchronized void load() throws Exception {
        if (!loaded) {
            String config = "src/test/resources/tomahawk/tomahawkCfg.xml";
            // The manager is read first; if it throws, the delegate is not read and nothing is
            // marked loaded.
            ParamCheckManager.getInstance().readParamCheckerConfig(config);
            CloudsopRestDelegate.getInstance().readPathCfg(config);
            loaded = true;
        }
    }

    public static HttpServletRequest request(String method, String pathInfo, String body) {
        // The type witness gives an empty map, so getParameterMap answers an empty map rather than
        // null.
        return request(method, pathInfo, Collections.<String, String[]>emptyMap(), body);
    }

    /**
     * A request with the given method, path info, parameters and body; other calls answer null.
     */
    public static HttpServletRequest request(final String method, final String pathInfo,
            final Map<String, String[]> params, String body) {
        // The content length counts UTF-8 bytes, not chars: a body of one two-byte character gives
        // length 2. A null body throws here.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        // One stream serves every getInputStream call, so the body can be read only once; later
        // reads get -1.
        final ServletInputStream stream = new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
            }
        };
        // Any other method answers null; one with a primitive return type would then fail when the
        // proxy unboxes that null.
        return (HttpServletRequest) Proxy.newProxyInstance(TestRules.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                switch (m.getName()) {
                    case "getMethod":
                        return method;
                    case "getPathInfo":
                        return pathInfo;
                    case "getParameterMap":
                        return params;
                    case "getContentLength":
                        return bytes.length;
                    case "getInputStream":
                        return stream;
                    default:
                        return null;
                }
            });
    }
}

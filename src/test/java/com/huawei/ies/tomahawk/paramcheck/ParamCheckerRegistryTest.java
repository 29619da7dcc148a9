/*
 * Binds a self-defined checker with tag even to the shared registry, expects rules.v to accept an
 * even value and reject an odd one, and after unbinding to reject the even value too.
 */
package com.huawei.ies.tomahawk.paramcheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.ies.tomahawk.TestRules;
import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.manager.ParamCheckManager;
import com.huawei.ies.tomahawk.sdk.service.ISelfDefineParamChecker;

import org.junit.Test;

public class ParamCheckerRegistryTest {
    private static final ISelfDefineParamChecker EVEN = new ISelfDefineParamChecker() {
        @Override
        public boolean checker(String operation, ParamJsonObject requestParams) {
            // Reads the value under the operation name; text that is not an integer makes parseInt
            // throw NumberFormatException.
            return Integer.parseInt(requestParams.getString(operation)) % 2 == 0;
        }

        @Override
        public String getCheckerTag() {
            return "even";
        }
    };

    @Test
    public void boundCheckerRunsUnderSelfdefineAndUnboundTagFails() throws Exception {
        TestRules.load();
        ParamCheckManager manager = ParamCheckManager.getInstance();
        ParamCheckerRegistry.getInstance().bind(EVEN, null);
        assertTrue(manager.checkParam("rules.v", "{\"even\":4}"));
        assertFalse(manager.checkParam("rules.v", "{\"even\":3}"));
        // Unbinding also keeps the shared singleton free of this tag for the other tests.
        ParamCheckerRegistry.getInstance().unbind(EVEN, null);
        assertFalse(manager.checkParam("rules.v", "{\"even\":4}"));
    }
}

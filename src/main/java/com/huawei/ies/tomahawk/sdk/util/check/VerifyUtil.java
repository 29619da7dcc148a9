package com.huawei.ies.tomahawk.sdk.util.check;

/**
 * Checks on values read from rules and requests.
 */
public final class VerifyUtil {
    private VerifyUtil() {
    }

    /**
     * @param value value to test
     * @return true for null or ""
     */
    public static boolean isEmpty(String value) {
        return null == value || value.isEmpty();
    }
}

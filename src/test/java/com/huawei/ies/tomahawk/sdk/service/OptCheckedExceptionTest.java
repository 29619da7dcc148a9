/*
 * Checks that OptCheckedException keeps its error code, message and accessory result, and holds
 * its own copies of the parameter and argument arrays, so writes to the caller's array or to a
 * returned array never reach it.
 */
package com.huawei.ies.tomahawk.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class OptCheckedExceptionTest {
    @Test
    public void keepsCodeAndCopiesOfParametersAndArgs() {
        String[] parameters = {"name"};
        OptCheckedException e = new OptCheckedException(DelegatorConsistent.FAILED_INVALID_PARAMETER, parameters,
                new String[] {"arg"});
        parameters[0] = "changed";
        // The assertion below passes only if both this write and the one above leave the stored
        // parameters untouched, so the constructor and the getter must each copy.
        e.getParameters()[0] = "changed";
        Object result = new Object();
        e.setAccessoryResult(result);
        assertEquals("Code: 0000000001", e.getMessage());
        assertEquals(DelegatorConsistent.ERRORCODE_LENGTH, e.getErrorCode().length());
        assertArrayEquals(new String[] {"name"}, e.getParameters());
        assertArrayEquals(new String[] {"arg"}, e.getArgs());
        assertSame(result, e.getAccessoryResult());
    }

    @Test
    public void parametersAndArgsAreNullWhenNoneWereGiven() {
        // This constructor takes no arrays, so both getters are expected to give null, not empty
        // arrays.
        OptCheckedException e = new OptCheckedException("0000000002", "failed", new IllegalStateException());
        assertEquals("0000000002", e.getErrorCode());
        assertNull(e.getParameters());
        assertNull(e.getArgs());
    }
}

package com.huawei.ies.tomahawk.sdk.service;

/**
 * Body of a REST answer: its error code, message and whether the request succeeded.
 *
 * @param <T> type of the answer's data
 */
public class RestResponse<T> {
    private String errorCode;

    private String errorMessage;

    private boolean success;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}

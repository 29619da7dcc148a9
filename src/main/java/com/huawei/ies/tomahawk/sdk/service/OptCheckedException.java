package com.huawei.ies.tomahawk.sdk.service;

/**
 * 服务层异常类
 *
 */
public class OptCheckedException extends RuntimeException {
    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 8808259859212113571L;
    
    /**
     * Error code of this exception.
     */
    private String errorCode;
    
    /**
     * Parameters of this exception.
     */
    private String[] parameters;

    /**
     * 国际化参数
     */
    private String[] args;

    /**
     * 补充异常上下文信息
     */
    private Object accessoryResult;

    /**
     * 
     * Construct a OptCheckedException exception instance.
     * 
     * @param errorCode
     *            the error code
     * @param message
     *            the exception message
     * @param cause
     *            the exception's cause
     *            
     */
    public OptCheckedException(String errorCode, String message, Throwable cause) {
        // Only the error code is set here. parameters and args stay null, so getParameters() and
        // getArgs() return null on this instance.
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The error code, parameters and args all stay null with this constructor.
     */
    public OptCheckedException(String message) {
        super(message);
    }

    /**
     * 
     * Construct a OptCheckedException exception instance.
     * 
     * @param errorCode
     *            the error code
     * @param parameter
     *            the parameters
     */
    public OptCheckedException(String errorCode,
            String[] parameter) {
        // The message is "Code: " plus the error code, e.g. "Code: 0000000001". parameter must not
        // be null because it is cloned.
        super("Code: " + errorCode);
        this.errorCode = errorCode;
        this.parameters = parameter.clone();
    }

    /**
     *
     * Construct a OptCheckedException exception instance.
     *
     * @param errorCode
     *            the error code
     * @param parameter
     *            the parameters
     * @param args 国际化参数
     */
    public OptCheckedException(String errorCode,
                               String[] parameter, String[] args) {
        // Both arrays are cloned, so a null parameter or args throws NullPointerException. Later
        // changes to the caller's arrays do not reach this exception.
        super("Code: " + errorCode);
        this.errorCode = errorCode;
        this.parameters = parameter.clone();
        this.args = args.clone();
    }
    
    /**
     * 
     * Construct a OptCheckedException exception instance.
     * 
     * @param errorCode
     *            the error code
     * @param parameter
     *            the parameters
     * @param cause
     *            the exception's cause
     */
    public OptCheckedException(String errorCode, String[] parameter,
            Throwable cause) {
        super("Code: " + errorCode, cause);
        this.errorCode = errorCode;
        this.parameters = parameter.clone();
    }
    
    /**
     * 
     * Construct a OptCheckedException exception instance.
     * 
     * @param errorCode
     *            the error code
     * @param cause
     *            the exception's cause            
     */
    public OptCheckedException(String errorCode, Throwable cause) {
        // parameters and args stay null here, as in the message-and-cause constructor.
        super("Code: " + errorCode, cause);
        this.errorCode = errorCode;
    }

    /**
     * The accessory result is stored and returned as the same reference, not a copy.
     */
    public Object getAccessoryResult() {
        return accessoryResult;
    }

    public void setAccessoryResult(Object accessoryResult) {
        this.accessoryResult = accessoryResult;
    }

    /**
     * 
     * Accessor to errorCode.
     * 
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 
     * Accessor to parameters.
     * 
     * @return the parameters
     */

    public String[] getParameters() {
        // Returns a copy so callers cannot change the stored array, or null when no parameters
        // were given.
        return this.parameters == null ? null : this.parameters.clone();
    }

    /**
     * 国际化参数
     * @return 国际化参数
     */
    public String[] getArgs() {
        return args == null ? null : args.clone();
    }

    /**
     * Stores a copy; a null array throws NullPointerException.
     */
    public void setArgs(String[] args) {
        this.args = args.clone();
    }
}

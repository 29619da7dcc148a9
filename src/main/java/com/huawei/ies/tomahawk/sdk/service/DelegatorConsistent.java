/*
 * Holds shared constants: two dotted string prefixes, nine ten-character result codes from
 * 0000000000 to 0000000008, a default operation name, an error-code length of 10, a success
 * suffix, a query prefix and one-character marker strings. The class has no methods or instance
 * state, so callers read the values directly through the static fields.
 */
package com.huawei.ies.tomahawk.sdk.service;

/**
 * Every result code here is a string of exactly ERRORCODE_LENGTH (10) digits: OPERATION_SUCCESS is
 * all zeros, and the failure and status codes differ from it only in the last digit.
 */
public class DelegatorConsistent {
    /**
     * 定义自适应层错误码前缀
     */
    public static final String DELEGATOR_ERROR_CODE_PREFIX = "com.huawei.it.errorcode.";

    /**
     * 定义自适应层日志号以及错误码前缀
     */
    public static final String DELEGATOR_OPERATION_PREFIX = "com.huawei.it.delegator.";

    /**
     * 操作结果定义
     * 1、操作成功
     */
    public static final String OPERATION_SUCCESS = "0000000000";
    /**
     * 操作结果定义
     * 2、参数合法性检查失败
     */
    public static final String FAILED_INVALID_PARAMETER = "0000000001";

    /**
     * 操作结果定义
     * 3、目标对象操作失败
     */
    public static final String FAILED_OPERATION = "0000000002";

    /**
     * 操作结果定义
     * 4、对象不存在
     */
    public static final String OBJECT_NOT_EXIST = "0000000003";

    /**
     * 操作结果定义
     * 5、对象所处状态禁止该操作
     */
    public static final String FORBID_DO_INSTATUS = "0000000004";

    /**
     * 操作结果定义
     * 6、无操作权限
     */
    public static final String FAILED_NO_AUTHORITY = "0000000005";

    /**
     * 操作结果定义
     * 7、获取中间件服务失败
     */
    public static final String FAILED_GAIN_SERVICE = "0000000006";

    /**
     * 批量操作的情况下，部分操作成功，部分操作失败，部分操作失败时，需要告知客户哪些成功了，哪些失败了
     * 则定义一个错误码：部分成功，然后返回结果中会有具体的描述。
     */
    public static final String OPERATION_PART_SUCCESS = "0000000007";
    /**
     * 操作结果定义
     * 8、请求处理超时
     */
    public static final String TIME_OUT = "0000000008";
    
    /**
     * 操作结果定义
     * 9、操作名默认值
     */
    public static final String   DEFAULT_OP_NAME = "--";
    
    /**
     * 错误码长度缺省值
     */
    public static final int  ERRORCODE_LENGTH = 10;
    
    /**
     * 默认操作成功后缀
     */
    public static final String COMMON_SUCCESS_SUFFIX_KEY = ".success";
    
    /**
     * 默认查询请求前缀
     */
    public static final String QUERY_PREFIX = "query";

    public static final String NO_OP_LOG = "NoOpLog";
    
    /**
     * 预置操作权限切割标记符号
     */
    public static final String ACTION_AUTH_SPLIT_FLAG = ",";
    
    /**
     * 路径切分符
     */
    public static final String PATH_SPLIT_FLAG = ".";

    public static final String I18N_FAILED_FLAG = "!";
}

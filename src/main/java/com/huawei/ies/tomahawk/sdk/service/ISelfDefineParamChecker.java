package com.huawei.ies.tomahawk.sdk.service;

import com.huawei.ies.tomahawk.bean.ParamJsonObject;

/**
 * 参数检查接口，定制检查规则必须实现此接口
 *
 */
public interface ISelfDefineParamChecker {


    /**
     * 参数检查接口
     * @param operation 操作请求
     * @param requestParams 需要检查的参数
     * @return boolean 检查成功返回true,其他返回false
     */
    boolean checker(String operation, ParamJsonObject requestParams);


    /**
     * 获取检查类类名或实例名，方便定制参数检查
     * @return 检查类类名/实例名
     */
    String getCheckerTag();
}

package com.huawei.ies.tomahawk.paramcheck.service;

import java.util.Set;

/**
 * 参数检查接口，定制检查规则必须实现此接口
 *
 */
public interface IParamChecker {
    
    /**
     * 点号，属性分隔标记
     */
    String POINT = ".";

    /**
     * 参数检查接口
     * @param paramName 参数名
     * @param paramValue 参数值
     * @return boolean 检查成功返回true,其他返回false
     */
    boolean check(String paramName, Object paramValue);

    /**
     * 判断指定节点是否存在
     * @param node 配置文件中的节点配置，形如requests.requestPost.domain
     * @return 如果存在返回true，如果不存在返回false
     */
    boolean isExistParam(String node);

    /**
     * 获取某个路径下的不能为空的参数集合
     * @param node 配置文件中的节点配置，形如requests.requestPost.domain
     * @return 返回非空参数集合，该参数按照层级依次拼装
     */
    Set<String> getNotNullParams(String node);

    
    /**
     * 获取检查类类名或实例名，方便定制参数检查
     * @return 检查类类名/实例名
     */
    String getName();
}

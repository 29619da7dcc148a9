package com.huawei.ies.tomahawk.bean;

/**
 * Implemented by types that can render themselves as JSON text.
 */
public interface JsonString {

    /**
     * 生成该对象的JSON文本
     *
     * @return JSON text of this object
     */
    String toJSONString();
}

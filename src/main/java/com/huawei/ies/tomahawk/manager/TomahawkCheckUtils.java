/*
 * Validates a servlet request's JSON body against the rules loaded by ParamCheckManager. The
 * request's path info and HTTP method are looked up in the URL path registry held by the REST
 * delegate singleton, and that registry is read by reflection. The registry entry supplies the
 * validation path, and the body is serialised and passed to ParamCheckManager.checkParam. A
 * non-HTTP request, an unregistered URL and a failed parameter check each yield false.
 */
package com.huawei.ies.tomahawk.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.ies.tomahawkrestadapter.delegater.CloudsopRestDelegate;
import com.huawei.ies.tomahawkrestadapter.delegater.UrlPathInfo;
import com.huawei.ies.tomahawkrestadapter.delegater.UrlPathInfosMgr;

import java.lang.reflect.Field;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ReflectionUtils;

/**
 * tomahawk检查通用util
 */
public abstract class TomahawkCheckUtils {
    private static final OssLog LOGGER = OssLogFactory.getLog(TomahawkCheckUtils.class);

    /**
     * 校验ServletRequest
     */
    public static boolean validateRequest(ServletRequest request, JSONArray jsonArray) {
        // An array body is wrapped under the key "bodyJsonArray", so rules must address it through
        // that key, for example "<sub-path>.bodyJsonArray".
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("bodyJsonArray", jsonArray);
        return validateRequest(request, jsonParam);
    }

    /**
     * 校验ServletRequest
     */
    public static boolean validateRequest(ServletRequest request, JSONObject jsonParam) {
        // 将ServletRequest转换为HttpServletRequest
        HttpServletRequest httpRequest = null;
        if (request instanceof HttpServletRequest)
            httpRequest = (HttpServletRequest) request;
        if (null == httpRequest) {
            LOGGER.error("request is not HttpServletRequest");
            return false;
        }

        // 获取后续校验中的方法名字
        String method = httpRequest.getMethod();
        // A null path info becomes an empty string, which the next step turns into "/".
        String pathInfo = StringUtils.defaultString(httpRequest.getPathInfo());

        // Lookups use a trailing slash, so "/users/1" is looked up as "/users/1/".
        if (!pathInfo.endsWith("/")) {
            pathInfo = pathInfo + '/';
        }

        // 获取后续校验所需的path
        UrlPathInfo urlPath = getUrlPathInfosMgr().getPathInfo(pathInfo, method);
        // Unlike an unknown module in checkParam, an unregistered URL and method pair fails here.
        // The body is then sent as a JSONObject string, which starts with "{" and so is checked as
        // a single object.
        if (null == urlPath) {
            LOGGER.error("urlpath({}) not find,and method is {}.", pathInfo, method);
            return false;
        }

        // 进行校验
        if (!ParamCheckManager.getInstance().checkParam(urlPath.getValidatePath(),
                jsonParam.toJSONString())) {
            LOGGER.error("Failed to check {}'s parameters.", urlPath.getValidatePath());
            return false;
        }
        return true;
    }

    /**
     * Reads the delegate's private urlPathMgr field by reflection. It returns null when the field
     * is absent or holds some other type, and lookup errors are logged rather than thrown.
     */
    private static UrlPathInfosMgr getUrlPathInfosMgr() {
        CloudsopRestDelegate delegate = CloudsopRestDelegate.getInstance();
        try {
            Field field = CloudsopRestDelegate.class.getDeclaredField("urlPathMgr");
            ReflectionUtils.makeAccessible(field);
            UrlPathInfosMgr urlPathInfosMgr = null;
            Object object = ReflectionUtils.getField(field, delegate);
            if (object instanceof UrlPathInfosMgr)
                urlPathInfosMgr = (UrlPathInfosMgr) object;
            return urlPathInfosMgr;
        } catch (NoSuchFieldException e) {
            LOGGER.error("Failed to check parameters, get UrlPathInfosMgr failed.", e);
        } catch (SecurityException e) {
            LOGGER.error("Failed to check parameters, get UrlPathInfosMgr failed.", e);
        }
        return null;
    }

}

/*
 * Validates incoming HTTP requests against a URL table read from an XML file. One shared instance
 * owns a single UrlPathInfosMgr, and readPathCfg must run first: until then no entry exists, so
 * validateRequest returns false for every request. validateRequest finds the entry for the path
 * and method, merges path variables, single-valued request parameters and, for POST or PUT, the
 * body into one ParamJsonObject. It then passes that object's string form to ParamCheckManager
 * with the entry's validate path.
 */
package com.huawei.ies.tomahawkrestadapter.delegater;

import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.manager.ParamCheckManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CloudsopRestDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloudsopRestDelegate.class);
    private static final int READ_BUFFER_SIZE = 4096;
    private static CloudsopRestDelegate instance = new CloudsopRestDelegate();
    private UrlPathInfosMgr urlPathMgr = new UrlPathInfosMgr();
    public static CloudsopRestDelegate getInstance() {
        return instance;
    }

    public void readPathCfg(String path) throws ParserConfigurationException, SAXException, IOException {

        this.urlPathMgr.readParamCheckerConfig(path);
    }

    /**
     * A null path info becomes "", then "/". The trailing slash is added because every stored path
     * and pattern ends in "/", so a path without it would never match.
     */
    public boolean isMatchExcludeUrls(HttpServletRequest httpRequest) {
        String method = httpRequest.getMethod();
        String pathInfo = StringUtils.defaultString(httpRequest.getPathInfo());
        if (!pathInfo.endsWith("/")) {
            pathInfo = pathInfo + '/';
        }
        UrlPathInfo urlPath = this.urlPathMgr.getExcludePathInfo(pathInfo,method);
        if (urlPath == null) {
            return false;
        }
        return true;
    }

    public boolean validateRequest(HttpServletRequest httpRequest) {

        String method = httpRequest.getMethod();
        String pathInfo = StringUtils.defaultString(httpRequest.getPathInfo());
        if (!pathInfo.endsWith("/")){
            pathInfo += '/';
        }

        UrlPathInfo urlPath = this.urlPathMgr.getPathInfo(pathInfo,method);
        if (null == urlPath) {
            // Tabs, carriage returns and line feeds from the request are replaced with "-" so each
            // logged value stays on one line.
            LOGGER.error("urlpath({}) not find,and method is {}.", pathInfo.replaceAll("\t|\r|\n", "-"),
                    method.replaceAll("\t|\r|\n", "-"));
            return false;
        }

        Map<String, String> params = new HashMap<>();
        // Path variables are read by segment index from the normalized path; for example, template
        // /v1/users/{id} with path /v1/users/42/ gives {id=42}.
        Map<String, String> pathParams = urlPath.getPathParam(pathInfo);
        Map<String, String> reqParams = this.getParams(httpRequest);
        params.putAll(pathParams);
        // Request parameters are added second, so one with the same name as a path variable
        // replaces it.
        params.putAll(reqParams);

        ParamJsonObject json = new ParamJsonObject();
        if ("POST".equals(method) || "PUT".equals(method)) {
            String res = this.getRequestBody(httpRequest);
            // A body starting with "[" is not parsed but stored whole as a string under
            // bodyJsonArray, for example "[1,2]". An empty body leaves json with no fields.
            if(res.startsWith("[")){
                json.put("bodyJsonArray", res);
            } else if (!"".equals(res)) {
                json = new ParamJsonObject(res);
            } else {
                LOGGER.info("res is empty.");
            }
        }

        // The checker is skipped only when there are no path or request parameters, the entry is
        // flagged as having none, and json.length() is 0.
        if (params.isEmpty() && !urlPath.isHasParams() && 0 == json.length()) {
            LOGGER.info("urlpath({}/{}) has no param.",pathInfo.replaceAll("\t|\r|\n","-"),
                    method.replaceAll("\t|\r|\n","-"));
            return true;
        }
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Path and request parameters are put after the body fields, so on a shared key they
            // are written last.
            json.put(entry.getKey(),entry.getValue());
        }

        if (!ParamCheckManager.getInstance().checkParam(urlPath.getValidatePath(), json.toString())) {
            LOGGER.error("Failed to check {}'s parameters.", urlPath.getValidatePath());
            return false;
        }

        return true;
    }

    /**
     * Keeps only parameters with exactly one value; ?a=1&b=2&b=3 yields {a=1}, dropping b
     * entirely.
     */
    private Map<String, String> getParams(HttpServletRequest httpRequest) {
        Map<String, String> mapParams = new HashMap<>();
        Map<String, String[]> params = httpRequest.getParameterMap();
        if (params == null) {
            return mapParams;
        }
        Iterator<Map.Entry<String, String[]>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String[]> entry = it.next();
            String[] values = entry.getValue();
            if (values.length == 1) {
                mapParams.put(entry.getKey(),values[0]);
            }
        }
        return mapParams;
    }

    /**
     * Reads Content-Length bytes and decodes them as UTF-8. An unknown length (-1) or zero gives
     * "", and a read failure is logged and also gives "", the same result as an empty body.
     */
    private String getRequestBody(HttpServletRequest httpRequest) {
        InputStream is = null;
        byte[] reqBodyBytes;
        // 获取要读取的字节数
        int size = httpRequest.getContentLength();
        String res = "";
        try
        {
            is = httpRequest.getInputStream();
            reqBodyBytes = readBytes(is, size);
            res = new String(reqBodyBytes, "UTF-8");
        }
        catch (IOException e)
        {
            LOGGER.error("failed to read request.",e);
        }
        finally
        {
            try
            {
                if (null != is)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
                LOGGER.warn("Failed to close InputStream");
            }
        }
        return res;
    }

    /**
     * Reads at most contentLen bytes in chunks of up to 4096; for example, 10000 bytes delivered
     * in full reads arrive as 4096, 4096 and 1808. It stops at end of stream, so the result may be
     * shorter than contentLen. An IOException discards partial data and returns an empty array.
     */
    private byte[] readBytes(InputStream is, int contentLen) {
        if (contentLen <= 0) {
            return new byte[0];
        }
        try {
            int readLength = 0; // 已读入的字节数
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[Math.min(contentLen, READ_BUFFER_SIZE)];
            while (readLength < contentLen) {
                // 计算参数，length表示本次最多读取的byte数
                int maxReadByteNum = Math.min(buffer.length, contentLen - readLength);
                int readLenCurTime = is.read(buffer, 0, maxReadByteNum);
                if (readLenCurTime == -1) {
                    break;
                }
                content.write(buffer, 0, readLenCurTime);
                readLength += readLenCurTime;
            }
            return content.toByteArray();
        } catch (IOException e) {
            //读取异常在此处吞掉
            LOGGER.error("failed to read request content.",e);
            return new byte[0];
        }
    }

}

/*
 * Servlet filter that rejects requests with invalid parameters before they reach the rest of the
 * chain. On init it reads one or more XML config files under the web app root into the shared
 * ParamCheckManager and CloudsopRestDelegate singletons; doFilter depends on that config. Each
 * HTTP request is wrapped once, validated unless its URL is excluded, then either forwarded or
 * answered with a 400 JSON error body.
 */
package com.huawei.ies.tomahawkrestadapter.filter;

import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.manager.ParamCheckManager;
import com.huawei.ies.tomahawk.sdk.service.DelegatorConsistent;
import com.huawei.ies.tomahawk.sdk.service.RestResponse;
import com.huawei.ies.tomahawkrestadapter.delegater.CloudsopRestDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ParamCheckFilter implements Filter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParamCheckFilter.class);

    /**
     * Default config path, used only when the fileConfig init parameter is blank; with an app root
     * of "/app" on Unix it becomes "/app/WEB-INF/classes/tomahawk/tomahawkCfg.xml".
     */
    private static final String FILEPATH = File.separator + "WEB-INF" + File.separator + "classes" + File.separator
            + "tomahawk" + File.separator + "tomahawkCfg.xml";

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // Must run before anything reads parameters or the body, because the servlet API ignores a
        // character encoding set after reading has begun.
        request.setCharacterEncoding("UTF-8");
        HttpServletRequest httpRequest = null;
        if (request instanceof HttpServletRequest) {
            httpRequest = (HttpServletRequest) request;
        }
        // A non-HTTP request is dropped: nothing is written and the chain is not continued.
        if (httpRequest == null) {
            LOGGER.error("request is not HttpServletRequest.");
            return;
        }
        // The same wrapper goes to both checks and down the chain, so every later stage sees this
        // wrapper rather than the original request.
        HttpServletRequest requestWrapper = new BodyReaderHttpServletRequestWrapper(httpRequest);
        // Short-circuit order means an excluded URL never reaches validateRequest and is always
        // forwarded.
        if (!CloudsopRestDelegate.getInstance().isMatchExcludeUrls(requestWrapper)
                && !CloudsopRestDelegate.getInstance().validateRequest(requestWrapper)) {
            LOGGER.error("Failed to check params.");
            RestResponse<String> restResponse = new RestResponse<String>();
            restResponse.setErrorCode(DelegatorConsistent.FAILED_INVALID_PARAMETER);
            restResponse.setErrorMessage("parameter error.");
            restResponse.setSuccess(false);
            HttpServletResponse httpResponse = null;
            if (response instanceof HttpServletResponse) {
                httpResponse = (HttpServletResponse) response;
            }
            // If the response is not HTTP, the rejected request is still not forwarded, but the
            // client gets no error body.
            if (httpResponse == null) {
                LOGGER.error("response is not HttpServletResponse");
                return;
            }
            httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            httpResponse.setCharacterEncoding("UTF-8");
            httpResponse.setHeader("content-type", "text/html;charset=UTF-8");
            httpResponse.getWriter().write(new ParamJsonObject(restResponse).toString());
            // Without this return a rejected request would also reach the chain after the error
            // was written.
            return;
        }
        chain.doFilter(requestWrapper, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String appBasePath = filterConfig.getServletContext().getRealPath("");
        String fileConfig = filterConfig.getInitParameter("fileConfig");
        // Each comma-separated entry is appended directly to the app root with no trimming, so
        // entries need a leading separator and no spaces, e.g. "/WEB-INF/a.xml,/WEB-INF/b.xml".
        if (StringUtil.isBlank(fileConfig)) {
            String filePath = appBasePath + FILEPATH;
            if (!isValidPath(filePath)) {
                LOGGER.warn("default file not exist, init end");
                return;
            }
            readConfigFile(filePath);
        } else {
            String[] fileConfigArray = fileConfig.split(",");
            for (String fileConfigTmp : fileConfigArray) {
                String filePath = appBasePath + fileConfigTmp;
                // A missing file is skipped with a warning and the rest still load, so init never
                // fails on a bad path.
                if (!isValidPath(filePath)) {
                    LOGGER.warn("fileConfig {} not exist.", filePath);
                    continue;
                }
                readConfigFile(filePath);
            }
        }
    }

    /**
     * Both singletons read the same file; if the first read throws, the second is skipped, and
     * errors are only logged, so the filter starts with partial or no config.
     */
    private void readConfigFile(String filePath) {
        try {
            ParamCheckManager.getInstance().readParamCheckerConfig(filePath);
            CloudsopRestDelegate.getInstance().readPathCfg(filePath);
        } catch (FileNotFoundException e) {
            LOGGER.error("Failed to read urlConfig file: Not Found");
        } catch (IOException | SAXException | ParserConfigurationException e) {
            LOGGER.error("Failed to read urlConfig file.", e);
        }
    }

    private boolean isValidPath(String path) {
        if (StringUtil.isBlank(path)) {
            return false;
        }
        File file = new File(path);
        // Only an existing regular file passes; a directory or missing path is rejected.
        if (file.exists() && !file.isDirectory()) {
            return true;
        }
        return false;
    }

}

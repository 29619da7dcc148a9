/*
 * Loads the request-checking URL table from an XML file and answers lookups against it.
 * readParamCheckerConfig parses the file and turns each urlPath element into entries in urlPaths
 * and each excludeUrlPath element into entries in excludeUrlPaths, one UrlPathInfo per listed
 * method. Reading appends to both lists without clearing them, so a second read adds entries after
 * the first ones. Lookups scan a list in order and return the first entry that matches.
 */
package com.huawei.ies.tomahawkrestadapter.delegater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UrlPathInfosMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(UrlPathInfosMgr.class);

    private List<UrlPathInfo> urlPaths = new ArrayList<>();

    private List<UrlPathInfo> excludeUrlPaths = new ArrayList<>();

    private static final String EXCLUDEFILE = "excludeUrlPath";

    public UrlPathInfo getPathInfo(String urlPath,String method) {
        return this.getPathInfo(urlPath, method, this.urlPaths);
    }

    public UrlPathInfo getExcludePathInfo(String urlPath, String method) {
        return this.getPathInfo(urlPath, method, this.excludeUrlPaths);
    }

    /**
     * The first match wins. When an exact path and a {name} template both fit, whichever element
     * came first in the file is returned; null means no entry matched.
     */
    private UrlPathInfo getPathInfo(String urlPath, String method, List<UrlPathInfo> urlPaths) {
        for (UrlPathInfo path : urlPaths) {
            if (path.isMatchUrlPath(urlPath,method)) {
                return path;
            }
        }
        return null;
    }

    public void readParamCheckerConfig(String configPath) throws ParserConfigurationException, SAXException, IOException {

        LOGGER.info("start to read restadapter config,prePath is {}", configPath);
        // 创建一个文档工厂
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(true);
        // A file containing a DOCTYPE declaration is rejected with a parse error, and external
        // general and parameter entities are not loaded.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities",false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        // 获得文档对象Document
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = db.parse(configPath);

        // getElementsByTagName finds these elements at any depth in document order, and that order
        // becomes the lookup order.
        NodeList urlPathList = doc.getElementsByTagName("urlPath");
        this.parseUrlPathList(urlPathList);

        NodeList excludeUrlPathList = doc.getElementsByTagName(UrlPathInfosMgr.EXCLUDEFILE);
        this.parseExcludeUrlPathList(excludeUrlPathList);

        LOGGER.info("load config info successed.");
    }

    private void parseUrlPathList(NodeList urlPathList) {
        if (null == urlPathList) {
            LOGGER.error("failed to read paramcheck config.");
            return;
        }
        int mapLength = urlPathList.getLength();
        for (int i = 0; i < mapLength; i++) {

            Node nodeTemp = urlPathList.item(i);
            Element urlPath = null;
            if (nodeTemp instanceof Element) {
                urlPath = (Element) nodeTemp;
            }
            if (urlPath == null) {
                LOGGER.warn("urlPathList item-{} is not Element", i);
                continue;
            }
            String actions = urlPath.getAttribute("supportActions");
            String checkParams = urlPath.getAttribute("isHasParams");
            String path = urlPath.getTextContent().trim();
            // An absent or empty isHasParams attribute means true. Otherwise Boolean.valueOf
            // applies, so only "true" in any letter case gives true, and a value like "yes" gives
            // false.
            boolean checkParamsFlag = checkParams == null || checkParams.isEmpty();
            boolean isHasParams = checkParamsFlag ? true : Boolean.valueOf(checkParams);
            this.generateUrlPathInfo(path, actions, isHasParams, this.urlPaths);
        }
    }

    private void parseExcludeUrlPathList(NodeList excludeUrlPathList) {

        // An empty exclude list is normal: the method only logs and leaves excludeUrlPaths as it
        // was.
        if (null == excludeUrlPathList || excludeUrlPathList.getLength() == 0) {
            LOGGER.warn("no excludeUrl exists. Load config info successed.");
            return;
        }

        int mapLength = excludeUrlPathList.getLength();
        for (int i = 0; i < mapLength; i++) {

            Element urlPath = null;
            Node node = excludeUrlPathList.item(i);
            if (node instanceof Element) {
                urlPath = (Element) node;
            }

            if (urlPath == null) {
                LOGGER.warn("excludeUrlPathList item-{} is not Element", i);
                continue;
            }

            String actions = urlPath.getAttribute("supportActions");
            String path = urlPath.getTextContent().trim();
            // Exclude entries always get isHasParams false; they are read only by the exclusion
            // lookup.
            this.generateUrlPathInfo(path, actions, false, this.excludeUrlPaths);
        }
    }

    private void generateUrlPathInfo(String path, String actions, boolean isHasParams, List<UrlPathInfo> urlPaths) {
        // Without a supportActions attribute, each path is registered for GET and POST. A list
        // such as "GET, PUT" is split on commas and trimmed into one entry per method, so a path
        // with two methods adds two entries.
        String[] actionGroup = {"GET", "POST"};
        if (null != actions && !"".equals(actions)) {
            actionGroup = actions.split(",");
        }

        for (String element : actionGroup) {
            UrlPathInfo urlPath = new UrlPathInfo(path, element.trim(), isHasParams);
            urlPaths.add(urlPath);
        }
    }
}

/*
 * Loads XML parameter-check rules into a single shared instance and checks JSON payloads against
 * them. readParamCheckerConfig reads a top-level file and resolves each checkfile entry against
 * that file's directory. parseChecker turns each rule file into a tree of ParamsChecker objects,
 * and saveChecker stores the tree in checkerMap under its root name. checkParam splits a dotted
 * path into a module key and a sub-path, turns the payload into one or more ParamJsonObjects, and
 * asks the module's checker about every key. Config must be loaded first, since a module with no
 * checker passes every check.
 */
package com.huawei.ies.tomahawk.manager;

import com.alibaba.fastjson.JSONException;
import com.huawei.ies.tomahawk.bean.ParamJsonArray;
import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.paramcheck.Param;
import com.huawei.ies.tomahawk.paramcheck.ParamsChecker;
import com.huawei.ies.tomahawk.paramcheck.service.IParamChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

public final class ParamCheckManager
{
    /**
     * A String payload that starts with this bracket is read as a JSON array of objects rather
     * than as one object.
     */
    private static final String JSONARRAYKEY = "[";

    private static final String CHECKFILE = "checkfile";

    private static final String PATH = "path";

    private static final String CHECKER = "checker";

    private static final String PARAM = "param";

    private static final String NAME = "name";

    private static final String VALIDATOR = "validator";

    private static final String REQUIRED = "required";

    private static final String REDIRECTPARAM = "isRedirectParam";

    private static final String ISCOMPLEX = "isComplex";

    private static final Logger LOGGER = LoggerFactory.getLogger(ParamCheckManager.class);

    /**
     * Eagerly created singleton. The checkerMap it holds is a plain HashMap that is filled during
     * config loading and read during checks.
     */
    private static ParamCheckManager instance = new ParamCheckManager();

    /**
     * Maps a rule file's root name attribute to its merged checker tree. Only ParamsChecker
     * instances are stored here.
     */
    private Map<String, IParamChecker> checkerMap = new HashMap<>();

    private ParamCheckManager()
    {

    }

    public static ParamCheckManager getInstance()
    {
        return instance;
    }

    public boolean checkParam(String path, Object param)
    {
        try
        {
            // The path must contain a dot and is split at the first one, so "user.create.v2" gives
            // module "user" and sub-path "create.v2".
            String modulePath = path.substring(0, path.indexOf("."));
            String subPath = path.substring(path.indexOf(".") + 1);
            IParamChecker checker = checkerMap.get(modulePath);
            if (null == checker)
            {
                LOGGER.info("Can't find checker for path:{}", path);
                // A module with no loaded rules is accepted rather than rejected.
                return true;
            }
            List<ParamJsonObject> jsonList = getJsonObjs(param);
            // A null payload or an empty array gives no objects, and that counts as a failure.
            if (jsonList.isEmpty())
            {
                LOGGER.error("jsonList is empty,and path is:" + path);
                return false;
            }
            // Every object must pass both checks, and the first failure ends the loop with false.
            for (ParamJsonObject jsonObj : jsonList)
            {
                if (!checkParamAllExist(checker, subPath, jsonObj))
                {
                    return false;
                }
                if (!checkParam(checker, subPath, jsonObj))
                {
                    return false;
                }
            }
            return true;
        }
        catch (JSONException e)
        {
            // A JSONException raised while parsing the payload or by a checker turns into a failed
            // check instead of propagating.
            LOGGER.error("failed to check param path:{}. {}", path, e.getMessage());
            return false;
        }

    }

    /**
     * Normalises the payload to a list. Null gives an empty list, and a ParamJsonObject gives a
     * one-element list. A ParamJsonArray or a String starting with "[" is expanded by
     * ParamJsonArray.fromJSONObject, and anything else is wrapped as a single object.
     */
    private List<ParamJsonObject> getJsonObjs(Object json)
    {
        if (null == json)
        {
            return new ArrayList<ParamJsonObject>();
        }
        if (json instanceof ParamJsonObject)
        {
            List<ParamJsonObject> jsonObjList = new ArrayList<ParamJsonObject>();
            jsonObjList.add((ParamJsonObject)json);
            return jsonObjList;
        }
        if (json instanceof ParamJsonArray
                || (json instanceof String && ((String)json).startsWith(JSONARRAYKEY)))
        {
            return ParamJsonArray.fromJSONObject(json);
        }
        ParamJsonObject jsonObj = new ParamJsonObject(json);
        // Strings that do not start with "[" go through the String constructor, and its result
        // replaces the generic Object-constructor result.
        if (json instanceof String)
        {
            jsonObj = new ParamJsonObject((String)json);
        }
        List<ParamJsonObject> jsonObjList = new ArrayList<ParamJsonObject>();
        jsonObjList.add(jsonObj);
        return jsonObjList;
    }

    /**
     * Checks only the keys present in the object, each under the path subPath plus a dot plus the
     * key. For example, sub-path "create" and key "age" are checked as "create.age". It stops at
     * the first key the checker rejects.
     */
    private boolean checkParam(IParamChecker checker, String subPath, ParamJsonObject jsonObj)
    {
        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext())
        {
            String name = keys.next();
            if (!checker.check(subPath + "." + name, jsonObj))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * check all the required param exist
     */
    private boolean checkParamAllExist(IParamChecker checker, String subPath,
            ParamJsonObject jsonObj)
    {
        Set<String> params = checker.getNotNullParams(subPath + ".");
        for (String paramName : params)
        {
            jsonObj.get(paramName);
        }
        return true;
    }

    /**
     * read and analysis the param check config file
     * @param configPath param check config file path
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public void readParamCheckerConfig(String configPath)
            throws ParserConfigurationException, SAXException, IOException
    {
        LOGGER.info("readParamCheckerConfig() start to read paramcheck config,prePath is {}",
                configPath);
        // The config file is parsed with the same DOCTYPE and entity settings as each rule file.
        Document doc = getDoc(configPath);

        // Keeps everything up to and including the last slash. For example, "conf/paramcheck.xml"
        // gives "conf/", so a checkfile path of "user.xml" becomes "conf/user.xml". With no slash,
        // lastIndexOf returns -1, the prefix is empty and paths are used as written.
        String preConfigPath = configPath.substring(0, configPath.lastIndexOf('/') + 1);

        NodeList checkFileList = doc.getElementsByTagName(CHECKFILE);
        if (null == checkFileList)
        {
            LOGGER.error("readParamCheckerConfig() failed to read paramcheck config.");
            return;
        }
        int mapLength = checkFileList.getLength();
        // Files are handled in document order, and that order matters because saveChecker merges a
        // later file into an earlier checker with the same name.
        for (int i = 0; i < mapLength; i++)
        {
            Element fileNode = null;
            Node item = checkFileList.item(i);
            if (item instanceof Element)
                fileNode = (Element)item;
            if (null != fileNode)
            {

                String path = preConfigPath + fileNode.getAttribute(PATH);
                IParamChecker checker = parseCheckerFile(path);
                if (null != checker)
                {
                    // A file that fails to parse is logged and skipped, while the remaining files
                    // still load.
                    saveChecker(checker);
                }
                else
                {
                    LOGGER.error("readParamCheckerConfig() failed to parseChecker,path:" + path);
                }

            }
        }
        LOGGER.info("readParamCheckerConfig() load config info successed.");

    }

    private Document getDoc(String path)
            throws ParserConfigurationException, SAXException, IOException
    {
        //import the XML file into memory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(true);
        // DOCTYPE declarations are rejected and external entities are switched off, so rule files
        // must be plain XML with no DTD.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // DocumentBuilder.parse(String) treats the argument as a URI, so relative paths resolve as
        // relative file URIs.
        return db.parse(path);
    }

    /**
     * Checkers are keyed by root name. If a later file has a name already registered, its params
     * replace the earlier checker's same-named params and its sub-checkers are merged into the
     * earlier checker. A checker that is not a ParamsChecker is not stored.
     */
    private void saveChecker(IParamChecker checker)
    {
        ParamsChecker oldChecker = null;
        IParamChecker paramCheckerTemp = checkerMap.get(checker.getName());
        if (paramCheckerTemp instanceof ParamsChecker)
            oldChecker = (ParamsChecker)paramCheckerTemp;
        ParamsChecker newChecker = null;
        if (checker instanceof ParamsChecker)
        {
            newChecker = (ParamsChecker)checker;
            if (null != oldChecker)
            {
                // After merging, the earlier instance is the one put back under the shared key.
                // When there is no earlier checker, the new one is stored as it is.
                oldChecker.setParams(newChecker.getParams());
                for (IParamChecker ck : newChecker.getCheckers())
                {
                    oldChecker.addSubChecker(ck.getName(), ck);
                }
                newChecker = oldChecker;
            }
            checkerMap.put(newChecker.getName(), newChecker);
        }

    }

    /**
     * Returns null on any I/O, parse or configuration error, and the caller uses that null to log
     * and skip the file.
     */
    private IParamChecker parseCheckerFile(String file)
    {
        try
        {
            Document doc = getDoc(file);
            Element root = doc.getDocumentElement(); // 获取根元素。
            // The root's name attribute serves both as the checker's map key and as the starting
            // path given to its params.
            return parseChecker(root, root.getAttribute(NAME));
        }
        catch (IOException | SAXException | ParserConfigurationException e)
        {
            LOGGER.error("failed to parse file:" + file, e);
            return null;
        }

    }

    /**
     * Recursively builds a checker from an element. Child checker elements become sub-checkers
     * keyed by their name, with the path extended by that name; for example, root "user" with
     * child "address" yields path "user.address". Child param elements become Params that carry
     * the current path. Other tags and non-element nodes are ignored.
     */
    public IParamChecker parseChecker(Element checkerEle, String path)
    {
        ParamsChecker checker = new ParamsChecker();
        checker.setName(checkerEle.getAttribute(NAME));
        List<Param> params = new ArrayList<Param>();
        NodeList nodeList = checkerEle.getChildNodes();
        if (null == nodeList)
        {
            LOGGER.error("failed to get param node.");
            return null;
        }
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            if (null == nodeList.item(i))
            {
                continue;
            }
            Node nodeTemp = nodeList.item(i);
            Element eleParam = null;
            if (nodeTemp instanceof Element)
                eleParam = (Element)nodeTemp;
            if (null == eleParam)
            {
                continue;
            }
            if (CHECKER.equals(eleParam.getTagName()))
            {
                IParamChecker paramSubChecker = parseChecker(eleParam,
                        path + "." + eleParam.getAttribute("name"));
                if (null == paramSubChecker)
                {
                    continue;
                }
                // Only ParamsChecker results are attached as sub-checkers.
                if (paramSubChecker instanceof ParamsChecker)
                {
                    checker.addSubChecker(paramSubChecker.getName(), paramSubChecker);
                }

            }

            if (PARAM.equals(eleParam.getTagName()))
            {
                params.add(getParam(eleParam, path));
            }
        }

        // The collected list becomes the checker's whole param set.
        checker.setParams(params);
        return checker;
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so defaults apply.
     * required is true unless the attribute is exactly "false". isComplex and the redirect flag
     * are set only when the attribute is exactly "true", so "TRUE" or "yes" leave them off.
     */
    private Param getParam(Element eleParam, String path)
    {
        String name = eleParam.getAttribute(NAME);
        String validator = eleParam.getAttribute(VALIDATOR);
        String requiredStr = eleParam.getAttribute(REQUIRED);
        String isRedirectParam = eleParam.getAttribute(REDIRECTPARAM);
        boolean required = true;
        if (Boolean.FALSE.toString().equals(requiredStr))
        {
            required = false;
        }

        String complexStr = eleParam.getAttribute(ISCOMPLEX);
        boolean isComplex = false;
        if (Boolean.TRUE.toString().equals(complexStr))
        {
            isComplex = true;
        }
        Param param = new Param(name, validator, isComplex, required);
        if (Boolean.TRUE.toString().equals(isRedirectParam))
        {
            param.setDirectParam(true);
        }
        param.setPath(path);
        return param;
    }
}

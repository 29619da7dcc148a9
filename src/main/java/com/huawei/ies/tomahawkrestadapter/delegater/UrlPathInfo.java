/*
 * Turns one configured URL template and HTTP method into a matcher. The constructor builds three
 * things once: a regex in which each {name} segment matches any single non-slash segment, a map
 * from segment index to variable name, and a dotted validate path. isMatchUrlPath tests a request
 * path against the regex, and getPathParam pulls the variable values out by the same indices.
 */
package com.huawei.ies.tomahawkrestadapter.delegater;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlPathInfo {
    private String urlPath;
    private String pattern;
    private String validatePath;
    private Map<Integer, String> mapNumToName = new HashMap<>();
    private String action;
    private boolean isHasParams = true;

    public UrlPathInfo(String urlPath,String action){
        String urlPathTemp = urlPath;
        if (!urlPath.startsWith("/")) {
            urlPathTemp = '/' + urlPath;
        }
        if (!urlPath.endsWith("/")) {
            urlPathTemp = urlPathTemp + '/';
        }
        this.urlPath = urlPathTemp;
        this.action = action;
        // For example, "/v1/users/{id}" with GET becomes "/v1/users/{id}/" and splits to ["",
        // "v1", "users", "{id}"]. That yields pattern ^/v1/users/[^/]+/$, index map {3=id} and
        // validate path v1.users.GET. The index counts the leading empty element, matching how
        // getPathParam splits a slash-led request path.
        String[] subPaths = urlPathTemp.split("/");
        StringBuilder patternBuilder = new StringBuilder();
        patternBuilder.append("^/");
        StringBuilder tempPath = new StringBuilder();
        for (int i=0;i<subPaths.length;i++) {
            if ("".equals(subPaths[i])) {
                continue;
            }

            if (!subPaths[i].startsWith("{")) {
                tempPath.append(subPaths[i]).append('.');
                patternBuilder.append(subPaths[i]).append('/');
                continue;
            }
            // The first and last characters are dropped, so "{id}" is stored as "id".
            this.mapNumToName.put(i,subPaths[i].substring(1,subPaths[i].length() - 1));
            patternBuilder.append("[^/]+").append('/');
        }
        patternBuilder.append('$');
        this.pattern = patternBuilder.toString();
        this.validatePath = tempPath.toString() + action;
    }

    public UrlPathInfo(String urlPath,String action, boolean isHasParams){
        this(urlPath, action);
        this.isHasParams = isHasParams;
    }

    public boolean isHasParams() {
        return isHasParams;
    }

    public boolean isMatchUrlPath(String url, String urlAction) {


        // The method comparison is exact and case-sensitive. An exact path match skips the regex,
        // which is otherwise compiled on every call.
        if (!this.action.equals(urlAction)) {
            return false;
        }
        if (this.urlPath.equals(url)) {
            return true;
        }
        Pattern patternObj = Pattern.compile(this.pattern);
        Matcher matcher = patternObj.matcher(url);
        if (matcher.matches()) {
            return true;
        }

        return false;
    }
    public Map<String,String> getPathParam(String url) {
        Map<String,String> pathParams = new HashMap<>(this.mapNumToName.size());
        String[] subPaths = url.split("/");
        Iterator<Map.Entry<Integer,String>> it = mapNumToName.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer,String> entry = it.next();
            pathParams.put(entry.getValue(),subPaths[entry.getKey()]);
        }
        return pathParams;
    }

    public String getValidatePath() {
        return this.validatePath;
    }

}

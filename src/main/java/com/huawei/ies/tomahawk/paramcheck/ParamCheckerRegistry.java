package com.huawei.ies.tomahawk.paramcheck;

import com.huawei.ies.tomahawk.sdk.service.ISelfDefineParamChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * customized param checker registry
 */
public final class ParamCheckerRegistry
{
    
    /**
     * instance
     */
    private static ParamCheckerRegistry instance = new ParamCheckerRegistry();
    
    /**
     * map with all checkers
     */
    private Map<String, ISelfDefineParamChecker> mapSelfDefineChecker = new HashMap<String, ISelfDefineParamChecker>();
    
    private ParamCheckerRegistry()
    {
    }
    
    /**
     * @return instance
     */
    public static ParamCheckerRegistry getInstance()
    {
        return instance;
    }
    
    /**
     * @param checker customized param checker
     * @param properties properties
     */
    public void bind(ISelfDefineParamChecker checker,Map properties)
    {
        // Keyed by checker tag, so binding a second checker with the same tag replaces the first.
        // properties is not used.
        this.mapSelfDefineChecker.put(checker.getCheckerTag(), checker);
    }
    
    /**
     * @param checker customized param checker
     * @param properties properties
     */
    public void unbind(ISelfDefineParamChecker checker,Map properties)
    {
        // Removes the tag only while it is still bound to this checker, so unbinding a replaced
        // checker leaves its replacement in place.
        this.mapSelfDefineChecker.remove(checker.getCheckerTag(), checker);
    }
    
    /**
     * @param checkerName customized param checker name
     * @return checker
     */
    public ISelfDefineParamChecker getChecker(String checkerName)
    {
        // An unknown tag gives null, which selfdefine treats as a failed check.
        return mapSelfDefineChecker.get(checkerName);
    }
    
}

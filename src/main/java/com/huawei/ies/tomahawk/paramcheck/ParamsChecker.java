package com.huawei.ies.tomahawk.paramcheck;

import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.paramcheck.service.IParamChecker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * parameter collection checker
 */
public class ParamsChecker implements IParamChecker
{
    
    private static final Logger LOGGER=LoggerFactory.getLogger(ParamsChecker.class);
    
    private String name;
    /**
     * map with param and name
     */
    private Map<String, Param> paramMap;
    
    /**
     * map with paramsChecker and paramsChecker name
     */
    private Map<String, IParamChecker> checkerMap;
    
    public ParamsChecker()
    {
        paramMap = new HashMap<String, Param>();
        checkerMap = new HashMap<String, IParamChecker>();
    }
    
    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * @return the params
     */
    public Collection<Param> getParams()
    {
        // Returns the map's live values view, not a copy.
        return paramMap.values();
    }
    
    /**
     * @return the checkers
     */
    public Collection<IParamChecker> getCheckers()
    {
        return checkerMap.values();
    }
    
    /**
     * @param params params to add, keyed by name
     */
    public void setParams(Collection<Param> params)
    {
        for (Param param : params)
        {
            // A param with an existing name replaces the earlier one.
            paramMap.put(param.getName(), param);
        }
    }
    
    /**
     * @param paramName
     *            param name
     * @return param
     */
    protected Param getParamByName(String paramName){
        return paramMap.get(paramName);
    }
    
    /**
     * @param paramName
     *            param name
     * @return if param exist
     */
    public boolean isExistParamInParamMap(String paramName){
    	 return null != paramMap.get(paramName);
    }
    
    /**
     * @param checkerName
     *            checker name
     * @param checker
     *            checker
     */
    public void addSubChecker(String checkerName, IParamChecker checker)
    {
        if (null == checkerName)
        {
            return;
        }
        
        // 直接添加checkerMap的规则 没有点表示为准确名
        if (!checkerName.contains("."))
        {
            // Undotted names register directly. Only ParamsChecker instances are accepted and
            // others are ignored. The checker is renamed to its key.
            ParamsChecker paramChecker = null;
            if (checker instanceof ParamsChecker)
            {
                paramChecker = (ParamsChecker)checker;
            }
            if (null == paramChecker)
            {
                return;
            }
            paramChecker.setName(checkerName);
            ParamsChecker oldChecker = null;
            
            IParamChecker paramCheckerTemp = checkerMap.get(checkerName);
            if (paramCheckerTemp instanceof ParamsChecker)
            {
                oldChecker = (ParamsChecker)paramCheckerTemp;
            }
            // Merges the new checker into an earlier one with the same name. Its params overwrite
            // same-named params of the earlier checker, and its sub-checkers are merged recursively.
            if (null != oldChecker)
            {
                oldChecker.setParams(paramChecker.getParams());
                for (IParamChecker ck : paramChecker.getCheckers())
                {
                    oldChecker.addSubChecker(ck.getName(), ck);
                }
                paramChecker = oldChecker;
            }
            checkerMap.put(checkerName, paramChecker);
        }
        else
        {
            // 递归添加checkerMap的规则 有点表示为父子树关系名
            // 取第一个点之前的部分作为父checker名
            String checkerParentName = getSubCheckerName(checkerName);
            // Dotted names descend one segment at a time, so "a.b.c" adds "b.c" under child "a".
            // An empty child named "a" is created when none exists.
            ParamsChecker subChecker = null;
            // 获取当前父checker
            IParamChecker checkerTemp = checkerMap.get(checkerParentName);
            if (checkerTemp instanceof ParamsChecker)
            {
                subChecker = (ParamsChecker)checkerTemp;
            }
            // 获取第一个点之后的名称
            String checkerSubName = getSubParamByPoint(checkerName, true);
            // 已经存在分支checker规则
            if (null != subChecker)
            {
                subChecker.addSubChecker(checkerSubName, checker);
            }
            // 不存在分支checker规则
            else
            {
                ParamsChecker newSubChecker = new ParamsChecker();
                newSubChecker.setName(checkerParentName);
                // 添加到之前存在父子分支checker规则
                addSubChecker(checkerParentName, newSubChecker);
                // 添加新建子分支checker规则
                newSubChecker.addSubChecker(checkerSubName, checker);
            }
        }
    }
    
    /**
     * @param paramName
     *            param name
     * @param paramValue
     *            param value
     * @return check result
     */
    public boolean check(String paramName, Object paramValue) 
    {
    	// A null or empty name fails.
    	if(null==paramName||paramName.length()==0)
    	{
    		return false;
    	}
    	
    	 /**
    	  * 判断存在父子关系
    	  */
       
    	 String subCheckerName = getSubCheckerName(paramName);
         // For "a.b.c", child "a" is asked about "b.c" first. If the child lacks it, the last
         // segment "c" is looked up among this checker's own params. An undotted name goes
         // straight to own params unless a checker is keyed by the empty string.
         IParamChecker checker = checkerMap.get(subCheckerName);
         String subParam = getSubParamByPoint(paramName,true);
         //若父子关系存在，检测子关系是否存在
         if(null!=checker && checker.isExistParam(subParam))
         {
        	 return checker.check(subParam, paramValue);
         }
         
         
         String realParam = getSubParamByPoint(paramName,false);
         if(isExistParamInParamMap(realParam))
         {
        	 Param param = getParamByName(realParam);
        	 // Only ParamJsonObject values can be checked; anything else falls through to false.
        	 if(paramValue instanceof ParamJsonObject)
        	 {
        		 return param.check((ParamJsonObject) paramValue);
        	 }
         }
		 LOGGER.info("parameter may not be configed,paramName is {}",paramName);
         return false;
    }
    
    /**
     * @param paramName
     *            param name
     * @return if param exist
     */
    public boolean isExistParam(String paramName) 
    {
    	if(null==paramName||paramName.length()==0)
    	{
    		return false;
    	}
    	
    	 /**
    	  * 判断存在父子关系
    	  */
    	 String subCheckerName = getSubCheckerName(paramName);
         // Same resolution as check, but without validating.
         IParamChecker checker = checkerMap.get(subCheckerName);
         String subParam = getSubParamByPoint(paramName,true);
         //若父子关系存在，检测子关系是否存在
         if(null!=checker && checker.isExistParam(subParam))
         {
        	 return checker.isExistParam(subParam);
         }
         
         //判断同一级别参数是否存在
         String realParam = getSubParamByPoint(paramName,false);
         return isExistParamInParamMap(realParam);
    }
    
    /**
     * @param param dotted param name
     * @return part before the first point, or empty string if there is none
     */
    private String getSubCheckerName(String param)
    {
        String subParam = "";
        if (null != param && !param.isEmpty() && param.contains("."))
        {
            subParam = param.substring(0, param.indexOf("."));
        }
        return subParam;
    }
    
    /**
     * @param param dotted param name
     * @param isPrePoint true to split at the first point, false to split at the last point
     * @return part after the point, or param itself if there is none
     */
    private String getSubParamByPoint(String param, boolean isPrePoint)
    {
        
        String subParam = param;
        // With isPrePoint true, "a.b.c" gives "b.c"; with false, it gives "c".
        if (null != param && !param.isEmpty() && param.contains("."))
        {
            if (isPrePoint)
            {
                subParam = param.substring(param.indexOf(".") + 1);
            }
            else
            {
                subParam = param.substring(param.lastIndexOf(".") + 1);
            }
        }
        return subParam;
    }
    
    
    /**
     * @param path
     *            key name
     * @return param name set
     */
    public Set<String> getNotNullParams(String path) 
    {
       Set<String> paramSet=new HashSet<String>();
       
       //获取当前namespace下的参数
       for(Param param : getParams())
       {
    	   // Collects the bare names of required params that are not read directly. Names are not
    	   // prefixed, so equal names from different levels collapse into one.
    	   if(param.isRequired()&&!param.isDirectParam())
    	   {
    		   paramSet.add(param.getName());
    	   }
       }
       
       //获取当前namespace下子参数
       String subCheckerName = getSubCheckerName(path);
       // Descends only into the child named by the first segment of path, and that child sees the
       // rest. So "a.b" adds this level's names and child "a"'s own names, while an undotted path
       // adds only this level's.
       IParamChecker checker = checkerMap.get(subCheckerName);
       String subPath = getSubParamByPoint(path,true);
       if(null != checker)
       {
    	   Set<String> subParamList = checker.getNotNullParams(subPath);
    	   paramSet.addAll(subParamList);
       }
       
       return paramSet;
    }
}

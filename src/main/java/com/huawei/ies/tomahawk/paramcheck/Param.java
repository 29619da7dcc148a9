/*
 * Holds one parameter's validation rule and evaluates it against a ParamJsonObject that carries
 * the value under this parameter's name. For a non-complex parameter, check turns the validator
 * string into atoms such as min(1) joined by && and ||. It runs each atom by reflectively calling
 * the public method of the same name, which takes (ParamJsonObject, String), and then folds &&
 * before ||. Complex parameters, and the redirect and toJSONRedirect atoms, instead hand the value
 * to ParamCheckManager under a checker path. checkParam writes its spaced form of the expression
 * back into the validator field, and the log messages show that form.
 */
package com.huawei.ies.tomahawk.paramcheck;

import com.alibaba.fastjson.JSONException;
import com.huawei.ies.tomahawk.bean.ParamJsonArray;
import com.huawei.ies.tomahawk.bean.ParamJsonObject;
import com.huawei.ies.tomahawk.manager.ParamCheckManager;
import com.huawei.ies.tomahawk.sdk.service.ISelfDefineParamChecker;
import com.huawei.ies.tomahawk.sdk.util.check.VerifyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * definition of param checker
 */
public class Param
{
    
    private static final Logger LOGGER = LoggerFactory.getLogger(Param.class);
    
    /**
     * Number of arguments every reflectively called checker method takes, and also the number of
     * parts a key::value field must split into in toJSONRedirect.
     */
    private static final int PARAMNUM = 2;
    
    /**
     * Prefix that inverts an atom's result, so !isNull() passes when the value is not the empty
     * marker; an atom whose lookup or invocation fails still stays false.
     */
    private final static String UNDO = "!";
    
    /**
     * toJSONRedirect splits a string value into array items on this comma.
     */
    private final static String JSONARRAY_STR_SPLIT = ",";
    /**
     * Fields inside one item are separated by a pipe, escaped here because String.split takes a
     * regex.
     */
    private final static String JSONOBJECT_STR_SPLIT_REGEX = "\\|";
    /**
     * Separates a field's key from its value, so mb::100 becomes key mb with value 100.
     */
    private final static String KEY_VALUE_STR_SPLIT = "::";
    
    /**
     * parameter name
     */
    private String name;
    /**
     * validate method
     */
    private String validator;
    /**
     * complex attribute
     */
    private boolean complex;
    /**
     * required attribute,default true
     */
    private boolean required=true;
    /**
     * directlyReadParam attribute,default false
     */
    private boolean directParam=false;
    /**
     * verify json path
     */
    private String path;
    
    public Param(String name, String validator)
    {
        super();
        this.name = name;
        this.validator = validator;
    }
    
    public Param(String name, String validator, boolean complex)
    {
        super();
        this.name = name;
        this.validator = validator;
        this.complex = complex;
    }
    
    /**
     * notNull is stored as required; the shorter constructors leave required true and complex
     * false.
     */
    public Param(String name, String validator, boolean complex, boolean notNull)
    {
        super();
        this.name = name;
        this.validator = validator;
        this.complex = complex;
        this.required = notNull;
    }
    
    /**
     * @return the complex
     */
    public boolean isComplex()
    {
        return complex;
    }
    
    /**
     * @param complex
     *            the complex to set
     */
    public void setComplex(boolean complex)
    {
        this.complex = complex;
    }
    
    /**
     * @return the required
     */
    public boolean isRequired()
    {
        return required;
    }
    
    /**
     * @param required
     *            the required to set
     */
    public void setRequired(boolean required)
    {
        this.required = required;
    }
    
    /**
     * @return the directlyReadParam
     */
    public boolean isDirectParam()
    {
        return directParam;
    }
    
    public void setDirectParam(boolean directParam)
    {
        this.directParam = directParam;
    }
    
    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * @return the validator
     */
    public String getValidator()
    {
        return validator;
    }
    
    /**
     * @param validator
     *            the validator to set
     */
    public void setValidator(String validator)
    {
        this.validator = validator;
    }
    
    /**
     * @return the path
     */
    public String getPath()
    {
        return path;
    }
    
    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path)
    {
        this.path = path;
    }
    
    /**
     * realize check param by  use the paramValue
     * 
     * @param paramValue
     *            param and param value
     * @return check result
     */
    public boolean check(ParamJsonObject paramValue)
    {
        try
        {
            // A non-complex validator is an expression of checker atoms evaluated against this
            // whole object.
            if (!complex)
            {
                return checkParam(paramValue);
            }
            else
            {
                /*
                 * complex check
                 */
                String validatorPath = validator;
                // A complex validator names a checker path for ParamCheckManager; when the
                // validator is empty, the path field is used as that checker path.
                if (VerifyUtil.isEmpty(validator))
                {
                    validatorPath = path;
                }
                Object obj = paramValue.get(name);
                // The literal string "null" is accepted without delegating only when the parameter
                // is optional.
                if (obj.equals("null") && !required)
                {
                    return true;
                }
                else
                {
                    // The delegated checker receives the raw value under name, not the whole
                    // object.
                    return ParamCheckManager.getInstance().checkParam(validatorPath, paramValue.get(name));
                }
            }
        }
        catch (JSONException e)
        {
            // A JSONException while reading the value is logged and reported as a failed check
            // rather than thrown to the caller.
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator, e);
            return false;
        }
        
    }
    
    /**
     * @param paramValue
     *            param and param value
     * @return if check success
     */
    private boolean checkParam(ParamJsonObject paramValue)
    {
        // No validator means no constraint, so the parameter passes.
        if (VerifyUtil.isEmpty(validator))
        {
            return true;
        }
        else
        {
            // Strips every space, then pads && and || with one space, so splitting on a space
            // yields atoms and operators in turn: min(1)&&max(9)||isNull() becomes min(1), &&,
            // max(9), ||, isNull(). An atom argument therefore can't keep a space.
            validator = validator.replace(" ", "");
            validator = validator.replace("&&", " && ");
            validator = validator.replace("||", " || ");
            String[] validatorValues = validator.split(" ");
            // Each atom becomes "true" or "false" at its own index, while the operators stay where
            // they are.
            String[] validatedValuesArray = computeSingleExp(paramValue, validatorValues);
            // "&&" Calculate first.
            List<String> validatedValue = computeAndLogic(validatedValuesArray);
            // "||" calculate
            boolean resultedVal = computeOrLogic(validatedValue);
            // The log names the parameter as path.name and shows the spaced expression.
            if (!resultedVal)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("Failed to check param,").append("name is <")
                        .append(path + "." + name).append("> validator:<")
                        .append(validator + ">");
                LOGGER.error(sb.toString());
            }
            
            return resultedVal;
        }
    }
    
    /**
     * @param validatedValue
     *            temp values after computeAndLogic
     * @return result
     */
    private boolean computeOrLogic(List<String> validatedValue)
    {
        // An empty list counts as passing.
        boolean resultFlag = true;
        if (!validatedValue.isEmpty())
        {
            // Starts from the first value and ORs in the value after each ||; computeAndLogic has
            // already folded every &&, so ["false","||","true"] gives true.
            resultFlag = Boolean.parseBoolean(validatedValue.get(0));
        }
        for (int flag = 1; flag < validatedValue.size(); flag++)
        {
            if ("||".equals(validatedValue.get(flag)))
            {
                resultFlag = resultFlag || Boolean.parseBoolean(validatedValue.get(flag + 1));
            }
        }
        return resultFlag;
    }
    
    /**
     * @param validatedValuesArray
     *            temp values after computeSingleExp
     * @return result
     */
    private List<String> computeAndLogic(String[] validatedValuesArray)
    {
        // Folds each && into the value before it, left to right, so && binds tighter than ||:
        // true, &&, false, ||, true becomes false, ||, true, and a&&b&&c collapses to one value.
        List<String> validatedValue = new ArrayList<>();
        for (int flag = 0; flag < validatedValuesArray.length; flag++)
        {
            if ("&&".equals(validatedValuesArray[flag]))
            {
                String strVal = validatedValue.get(validatedValue.size() - 1);
                boolean calVal = Boolean.parseBoolean(strVal)
                        && Boolean.parseBoolean(validatedValuesArray[flag + 1]);
                validatedValue.set(validatedValue.size() - 1, String.valueOf(calVal));
                // Skips the right operand that was just folded in.
                flag++;
                continue;
            }
            validatedValue.add(validatedValuesArray[flag]);
        }
        return validatedValue;
    }
    
    /**
     * @param paramValue
     *            param and paramvalue
     * @param validatorValues
     *            param checker name
     * @return every param check result
     */
    private String[] computeSingleExp(ParamJsonObject paramValue, String[] validatorValues)
    {
        // The result keeps the input's length so that operators and results stay at the same
        // positions.
        String[] validatedValuesArray = new String[validatorValues.length];
        // Most recent atom result and most recent operator, used to short-circuit &&.
        String lastValue = "";
        String lastMark = "";
        for (int i = 0; i < validatorValues.length; i++)
        {
            if (!"||".equals(validatorValues[i])
                    && !"&&".equals(validatorValues[i]))
            {
                // When the previous operator is && and the previous atom was false, this atom is
                // not invoked and is recorded as false; in a(x)&&b(y)&&c(z) with a false, neither
                // b nor c runs.
                if ("&&".equals(lastMark) && "false".equals(lastValue))
                {
                    validatedValuesArray[i] = "false";
                }
                else
                {
                    // 判断字符含有"(",")"
                    int leftBracketIndex = validatorValues[i].indexOf('(');
                    int rightBracketIndex = validatorValues[i].lastIndexOf(')');
                    // The checker name is everything before the first opening bracket, and its
                    // argument is everything between that bracket and the last closing bracket. So
                    // range(1,10) gives range and 1,10, and an argument may hold brackets of its
                    // own.
                    String validatorType = validatorValues[i].substring(0, leftBracketIndex);
                    String baseValueForValidation = validatorValues[i].substring(leftBracketIndex + 1,
                            rightBracketIndex);
                    // The boolean result is kept as text for the later && and || folding.
                    validatedValuesArray[i] = String.valueOf(
                            validateValue(validatorType, paramValue, baseValueForValidation));
                }
                lastValue = validatedValuesArray[i];
            }
            else
            {
                // Operators are copied through unchanged and remembered for the short-circuit
                // test.
                lastMark = validatorValues[i];
                validatedValuesArray[i] = validatorValues[i];
            }
        }
        return validatedValuesArray;
    }
    
    /**
     * @param validatorType
     *            validator Type
     * @param valueToBeValidate
     *            value needed to be validated
     * @param baseValueForValidation
     *            check value
     * @return result
     */
    private boolean validateValue(String validatorType, ParamJsonObject valueToBeValidate,
            String baseValueForValidation)
    {
        // Every checker method is looked up by this exact signature: the object holding the value,
        // then the atom's argument.
        Class<?>[] ptypes = new Class[PARAMNUM];
        ptypes[0] = ParamJsonObject.class;
        ptypes[1] = String.class;
        boolean undo = false;
        String subValidator = validatorType;
        // A leading ! is stripped before lookup and applied to the result at the end.
        if (validatorType.startsWith(UNDO))
        {
            undo = true;
            subValidator = validatorType.substring(1);
        }
        Method method;
        try
        {
            // getMethod finds public methods only, so any public method of this class with this
            // signature can be named in an atom; an unknown name is logged and fails.
            method = this.getClass().getMethod(subValidator, ptypes);
        }
        catch (NoSuchMethodException e1)
        {
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator, e1);
            return false;
        }
        catch (SecurityException e1)
        {
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator, e1);
            return false;
        }
        Object[] arg = new Object[PARAMNUM];
        arg[0] = valueToBeValidate;
        arg[1] = baseValueForValidation;
        boolean result = false;
        
        try
        {
            // Invoked on this instance so the checker reads this parameter's name; a non-Boolean
            // return leaves the result false.
            Object flag = method.invoke(this, arg);
            if (flag instanceof Boolean)
            {
                result = (Boolean) flag;
            }
        }
        catch (IllegalAccessException e1)
        {
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator, e1);
            return false;
        }
        catch (IllegalArgumentException e1)
        {
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator, e1);
            return false;
        }
        catch (InvocationTargetException e1)
        {
            // InvocationTargetException wraps whatever the checker method itself threw.
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator, e1);
            return false;
        }
        // Negation is applied only here, after every early return, so an atom that failed to run
        // stays false even with !.
        if (undo)
        {
            result = !result;
        }
        return result;
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValueForValidation
     *            check value
     * @return result
     */
    public boolean regex(ParamJsonObject jsonObj, String baseValueForValidation)
    {
        String valueToBeValidate = jsonObj.getString(this.name);
        // An empty pattern accepts any value.
        if (VerifyUtil.isEmpty(baseValueForValidation))
        {
            return true;
        }
        // NFKC folds compatibility characters such as full-width digits into their plain forms
        // before matching, and the pattern must cover the whole value.
        String valueToBeValidateTemp = Normalizer.normalize(valueToBeValidate, Normalizer.Form.NFKC);
        return Pattern.matches("^" + baseValueForValidation + "$", valueToBeValidateTemp);
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseMinLength
     *            min value
     * @return result
     */
    public boolean minLength(ParamJsonObject jsonObj, String baseMinLength)
    {
        String inputValue = jsonObj.getString(this.name);
        // Length is counted in UTF-16 chars.
        return validateBoundLength(inputValue, baseMinLength, "min");
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseMaxLength
     *            max value
     * @return result
     */
    public boolean maxLength(ParamJsonObject jsonObj, String baseMaxLength)
    {
        String inputValue = jsonObj.getString(this.name);
        return validateBoundLength(inputValue, baseMaxLength, "max");
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseMaxLength
     *            max value
     * @return result
     */
    public boolean maxLengthZh3(ParamJsonObject jsonObj, String baseMaxLength)
    {
        // Each char above U+00FF is replaced by three x's before counting, so "ab中" counts as 5
        // against the maximum.
        String inputValue = jsonObj.getString(this.name).replaceAll("[^\\x00-\\xff]", "xxx");
        return validateBoundLength(inputValue, baseMaxLength, "max");
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast Value
     * @return result
     */
    public boolean rangeLength(ParamJsonObject jsonObj, String baseValue)
    {
        String inputValue = jsonObj.getString(this.name);
        // Unlike regex, an empty bound fails the check.
        if (VerifyUtil.isEmpty(baseValue))
        {
            return false;
        }
        // The argument has the form min,max, for example 2,8.
        String[] rangeArray = baseValue.split(",");
        String baseMinLenStr = rangeArray[0];
        String baseMaxLenStr = rangeArray[1];
        
        // 正则表达式规则
        String pattern = "^\\s*\\d+\\s*$";
        
        // 编译正则表达式
        Pattern convertPattern = Pattern.compile(pattern);
        String baseMinLenStrTemp = Normalizer.normalize(baseMinLenStr, Normalizer.Form.NFKC);
        String baseMaxLenStrTemp = Normalizer.normalize(baseMaxLenStr, Normalizer.Form.NFKC);
        // Once normalized, both bounds must be digits with optional surrounding whitespace, so
        // signs and fractions are rejected here.
        if (!convertPattern.matcher(baseMinLenStrTemp).matches() || !convertPattern.matcher(baseMaxLenStrTemp).matches())
        {
            LOGGER.error("Failed to check param(pattern not match),paramName is " + name + " and validator is "
                    + validator);
            return false;
        }
        
        // 去掉参数空格
        int minLengthInt = Integer.parseInt(baseMinLenStr.replaceAll("\\s", ""));
        int maxLengthInt = Integer.parseInt(baseMaxLenStr.replaceAll("\\s", ""));
        // A bound pair with max below min always fails.
        if (maxLengthInt < minLengthInt)
        {
            LOGGER.error("Failed to check (maxLengthInt < minLengthInt),paramName is " + name + " and validator is "
                    + validator);
            return false;
        }
        int length = inputValue.length();
        // Both ends are inclusive: with 2,8, a value of 2 to 8 chars passes.
        return length <= maxLengthInt && length >= minLengthInt;
    }
    
    /**
     * @param inputValue
     *            value needed to be validated
     * @param baseLength
     *            contrast Value
     * @param type
     *            contrast type
     * @return result
     */
    private boolean validateBoundLength(String inputValue, String baseLength, String type)
    {
        
        // A null value or an empty bound fails.
        if (null == inputValue || VerifyUtil.isEmpty(baseLength))
        {
            return false;
        }
        
        // 正则表达式规则
        String pattern = "^\\s*\\d+\\s*$";
        String baseLengthTemp = Normalizer.normalize(baseLength, Normalizer.Form.NFKC);
        // Once NFKC-normalized, the bound must be a whole number with optional surrounding
        // whitespace.
        boolean flag = Pattern.matches(pattern, baseLengthTemp);
        if (!flag)
        {
            return false;
        }
        // 去掉参数空格
        long boundBaseLength = Long.parseLong(baseLength.replaceAll("\\s", ""));
        
        // The bound is parsed as a long after removing whitespace. The min type compares with >=
        // and any other type with <=, so with min and 3, the value abc passes.
        if ("min".equals(type))
        {
            return inputValue.length() >= boundBaseLength;
        }
        return inputValue.length() <= boundBaseLength;
        
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseMinValue
     *            check value
     * @return contrast result
     */
    public boolean min(ParamJsonObject jsonObj, String baseMinValue)
    {
        String inputValue = jsonObj.getString(this.name);
        return validateBoundNumber(inputValue, baseMinValue, "min");
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseMaxValue
     *            check value
     * @return contrast result
     */
    public boolean max(ParamJsonObject jsonObj, String baseMaxValue)
    {
        String inputValue = jsonObj.getString(this.name);
        return validateBoundNumber(inputValue, baseMaxValue, "max");
    }
    
    /**
     * @param inputValue
     *            value needed to be validated
     * @param baseValue
     *            check value
     * @param type
     *            check type
     * @return contrast result
     */
    private boolean validateBoundNumber(String inputValue, String baseValue, String type)
    {
        // An empty value or an empty bound fails.
        if (VerifyUtil.isEmpty(inputValue) || VerifyUtil.isEmpty(baseValue))
        {
            return false;
        }
        // 正则表达式规则
        Pattern pattern = Pattern.compile("^\\s*(\\+|-)?((\\d+(\\.\\d+)?)|(\\.\\d+))\\s*$");
        // After NFKC, value and bound must both be plain decimals: an optional sign, then digits
        // with an optional fraction or a bare fraction like .5, with surrounding whitespace and no
        // exponent.
        String baseValueTemp = Normalizer.normalize(baseValue, Normalizer.Form.NFKC);
        String inputValueTemp = Normalizer.normalize(inputValue, Normalizer.Form.NFKC);
        if (!pattern.matcher(baseValueTemp).matches() || !pattern.matcher(inputValueTemp).matches())
        {
            LOGGER.error("Failed to check param,paramName is " + name + " and validator is " + validator);
            return false;
        }
        // BigDecimal.compareTo ignores scale, so 1.0 and 1 compare equal; with min and bound 0.5,
        // the value +.5 passes.
        BigDecimal curValue = new BigDecimal(inputValue.replaceAll("\\s", ""));
        BigDecimal boundValue = new BigDecimal(baseValue.replaceAll("\\s", ""));
        // The min type requires the value at or above the bound; any other type requires it at or
        // below.
        if ("min".equals(type))
        {
            return curValue.compareTo(boundValue) >= 0;
        }
        return curValue.compareTo(boundValue) <= 0;
        
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast value
     * @return contrast result
     */
    public boolean range(ParamJsonObject jsonObj, String baseValue)
    {
        String inputValue = jsonObj.getString(this.name);
        if (VerifyUtil.isEmpty(inputValue) || VerifyUtil.isEmpty(baseValue))
        {
            return false;
        }
        // The argument has the form min,max with decimal bounds, for example -1.5,10.
        String[] rangeArray = baseValue.split(",");
        String baseMinValue = rangeArray[0];
        String baseMaxValue = rangeArray[1];
        
        // 正则表达式规则
        Pattern pattern = Pattern.compile("^\\s*(\\+|-)?((\\d+(\\.\\d+)?)|(\\.\\d+))\\s*$");
        String baseMinTemp = Normalizer.normalize(baseMinValue, Normalizer.Form.NFKC);
        String inputTemp = Normalizer.normalize(inputValue, Normalizer.Form.NFKC);
        String baseMaxTemp = Normalizer.normalize(baseMaxValue, Normalizer.Form.NFKC);
        if (!pattern.matcher(baseMinTemp).matches() || !pattern.matcher(inputTemp).matches()
                || !pattern.matcher(baseMaxTemp).matches())
        {
            LOGGER.error("Failed to check param(range pattern),paramName is " + name + " and validator is " + validator);
            return false;
        }
        
        // 字符串转BigDecimal值,去掉参数空格
        BigDecimal minValue = new BigDecimal(baseMinValue.replaceAll("\\s", ""));
        BigDecimal maxValue = new BigDecimal(baseMaxValue.replaceAll("\\s", ""));
        
        // An inverted range always fails.
        if (minValue.compareTo(maxValue) > 0)
        {
            return false;
        }
        BigDecimal curValue = new BigDecimal(inputValue.replaceAll("\\s", ""));
        // Both ends are inclusive: with -1.5,10, the value 10 passes and 10.01 fails.
        return curValue.compareTo(maxValue) <= 0 && curValue.compareTo(minValue) >= 0;
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast value
     * @return contrast result
     */
    public boolean equalTo(ParamJsonObject jsonObj, String baseValue)
    {
        String inputValue = jsonObj.getString(this.name);
        // Exact, case-sensitive string comparison; the argument arrives with its spaces already
        // stripped by checkParam.
        return inputValue.equals(baseValue);
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast value
     * @return result
     */
    public boolean notEqualTo(ParamJsonObject jsonObj, String baseValue)
    {
        String inputValue = jsonObj.getString(this.name);
        // Passes on any value that differs from the argument under exact string comparison.
        return !inputValue.equals(baseValue);
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast expression
     * @return result
     */
    public boolean condition(ParamJsonObject jsonObj, String baseValue)
    {
        // 如果jsonObj为null，则返回false
        if (null == jsonObj)
        {
            return false;
        }
        // 对baseValue进行截取,获取condition的序列
        String compareKey = baseValue.substring(0, baseValue.indexOf(","));
        // 获取condition要条件比较的Value
        String compareValue = jsonObj.getString(compareKey);
        // 获取需要比较的值
        String expression = baseValue.substring(compareKey.length() + 1);
        // 表达式是validator表达式的情况
        if (expression.contains("(") && expression.contains(")"))
        {
            // The argument is a key, a comma and an expression, and the value checked is the one
            // stored under that other key. An expression with brackets is one atom, cut at its
            // first ( and first ), and runs on a new object holding that value under this
            // parameter's name, so condition(type,range(1,5)) checks that type lies in 1 to 5.
            String newExpression = expression.substring(0, expression.indexOf("("));
            String newBaseValue = expression.substring(expression.indexOf("(") + 1, expression.indexOf(")"));
            ParamJsonObject newJsonObj = new ParamJsonObject();
            newJsonObj.put(this.name, compareValue);
            return validateValue(newExpression, newJsonObj, newBaseValue);
        }
        // 表达式是字符串的情况
        String[] valueArray = expression.split(",");
        // Otherwise the expression is a comma list of allowed values: with type,A,B, the check
        // passes when the value under type is exactly A or B.
        for (String value : valueArray)
        {
            if (compareValue.equals(value))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast expression
     * @return result
     */
    public boolean redirect(ParamJsonObject jsonObj, String baseValue)
    {
        Object obj = jsonObj.get(this.name);
        // Works like the complex branch of check, but the checker path comes from the atom's
        // argument; the literal "null" passes for an optional parameter.
        if (obj.equals("null") && !required)
        {
            return true;
        }
        else
        {
            return ParamCheckManager.getInstance().checkParam(baseValue, jsonObj.get(this.name));
        }
    }
    
    /**
     * 将字符串值转换为JSON数组后校验，支持非嵌套与嵌套两种数据格式
     * 
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            contrast expression
     * @return result
     */
    public boolean toJSONRedirect(ParamJsonObject jsonObj, String baseValue)
    {
        Object obj = jsonObj.get(this.name);
        // An optional parameter whose value is the string "null" passes before any conversion.
        if ("null".equals(obj) && !required)
        {
            return true;
        }
        
        // Only string values can be converted; any other value fails.
        if (!(obj instanceof String))
        {
            LOGGER.error("validator is toJSONRedirect,but value is not str,name={},value={}", this.name, obj);
            return false;
        }
        
        ParamJsonArray convertedArray = new ParamJsonArray();
        String objStr = (String) obj;
        // A blank string fails, even for an optional parameter.
        if (StringUtils.isBlank(objStr))
        {
            LOGGER.error("validator is toJSONRedirect,but value is null,name={},value={}", this.name, obj);
            return false;
        }
        // objStr:IN::20000,mb::100|flowRate::200
        String[] strOuterItemArray = objStr.split(JSONARRAY_STR_SPLIT);
        
        // 非嵌套对象数据，直接处理保存成数组即可
        if (-1 >= objStr.indexOf(KEY_VALUE_STR_SPLIT))
        {
            for (String item : strOuterItemArray)
            {
                ParamJsonObject itemObj = new ParamJsonObject();
                itemObj.put(this.name, item);
                convertedArray.put(itemObj);
            }
            return ParamCheckManager.getInstance().checkParam(baseValue, convertedArray);
        }
        // 嵌套对象数据，拆分、组装数组
        for (String strOuterItem : strOuterItemArray)
        {
            // Once any :: appears, every item is read as pipe-separated key::value fields, so the
            // sample above yields [{IN:20000},{mb:100,flowRate:200}].
            String[] strInnerItemArray = strOuterItem.split(JSONOBJECT_STR_SPLIT_REGEX);
            ParamJsonObject innerParamJSON = new ParamJsonObject();
            for (String strInnerItem : strInnerItemArray)
            {
                String[] innerKeyValueArray = strInnerItem.split(KEY_VALUE_STR_SPLIT);
                // A field must split into exactly a key and a value, so a bare item such as a, or
                // a::b::c, fails the whole check.
                if (PARAMNUM != innerKeyValueArray.length)
                {
                    LOGGER.error("param count is invalid.complete baseValue={},name={}", baseValue, this.name);
                    return false;
                }
                innerParamJSON.put(innerKeyValueArray[0], innerKeyValueArray[1]);
            }
            convertedArray.put(innerParamJSON);
        }
        
        // The assembled array is checked as a whole under the path given as the argument.
        return ParamCheckManager.getInstance().checkParam(baseValue, convertedArray);
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            custom check tag
     * @return result
     */
    public boolean selfdefine(ParamJsonObject jsonObj, String baseValue)
    {
        // The argument is the tag under which a custom checker was registered in
        // ParamCheckerRegistry.
        ISelfDefineParamChecker checker = ParamCheckerRegistry.getInstance().getChecker(baseValue);
        if (null == checker)
        {
            LOGGER.error("Failed to find selfdefine checker,name is " + name + " and validator is " + validator);
            return false;
        }
        else
        {
            // The custom checker gets this parameter's name and the whole object, so it can also
            // read related fields.
            return checker.checker(name, jsonObj);
        }
    }
    
    /**
     * @param jsonObj
     *            json object holding the value to be validated
     * @param baseValue
     *            not used
     * @return result
     */
    public boolean isNull(ParamJsonObject jsonObj, String baseValue)
    {
        Object obj = jsonObj.get(this.name);
        // Identity comparison that passes only when the stored value is that exact EMPTY_OBJECT
        // instance; the argument is ignored.
        return obj == ParamJsonObject.EMPTY_OBJECT;
    }
    
}

package com.huawei.ies.tomahawk.bean;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JSONArray is an ordered sequence of values. Its external text form is a
 * string wrapped in square brackets with commas separating the values. The
 * internal form is an object having a {@code getIndexObject} method for
 * accessing the values by index, and {@code put} methods for adding or
 * replacing values. The values can be any of these types: {@code Boolean},
 * {@code JSONArray}, {@code JSONObject}, {@code Number}, {@code String}, or the
 * {@code ParamJsonObject.EMPTY_OBJECT} object.
 *
 */
public class ParamJsonArray {
    /**
     * Elements in insertion order; an explicit JSON null is stored as
     * ParamJsonObject.EMPTY_OBJECT.
     */
    private final List<Object> myArrayListObject = new ArrayList<Object>();

    private static final Logger LOGGER = LoggerFactory.getLogger(ParamJsonArray.class);

    /**
     * Construct an empty JSONArray.
     */
    public ParamJsonArray() {
        // do nothing
    }

    /**
     * Construct a JSONArray from a source string.
     * 
     * @param content content
     */
    public ParamJsonArray(String content) {
        this(new ParamJsonElement(content));
    }

    /**
     * Construct a JSONArray from a ParamJsonElement.
     * 
     * @param tokener A JSONTokener
     */
    public ParamJsonArray(ParamJsonElement tokener) {
        this();
        // The first non-whitespace character must open the array, otherwise parsing fails.
        if (tokener.nextChar() != '[') {
            LOGGER.error("not start with [");
            throw new JSONException("not start with [");
        }
        // An empty array "[]" is complete once the closing bracket is read.
        if (tokener.nextChar() == ']') {
            return;
        }
        // Puts the non-bracket character back so the element parser reads it again. Only one
        // character can be put back at a time.
        tokener.backOneChar();

        parseJson(tokener);
    }

    /**
     * Construct a JSONArray from a Collection.
     * 
     * @param collection Collection
     */
    public ParamJsonArray(Collection<Object> collection) {
        // A null or empty collection yields an empty array.
        if (CollectionUtils.isNotEmpty(collection)) {
            for (Object temp : collection) {
                // Each element is passed through ParamJsonObject.wrap before it is stored.
                myArrayListObject.add(ParamJsonObject.wrap(temp));
            }
        }
    }

    /**
     * Construct a JSONArray from an array
     * 
     * @param object param Object
     *
     * @throws JSONException If not an array.
     */
    public ParamJsonArray(Object object) {
        this();
        // Only Java arrays are accepted here. Array.get boxes primitive elements, so int[] and
        // Object[] both work.
        if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                this.put(ParamJsonObject.wrap(Array.get(object, i)));
            }
        } else {
            throw new JSONException("SouthJSONArray initial JSONException, value should be a string or collection or array.");
        }
    }

    /**
     * @return jsonArrayList
     */
    public List<ParamJsonObject> getJsonArrayList() {
        List<ParamJsonObject> jsonObjs = new ArrayList<ParamJsonObject>();
        for (Object obj : myArrayListObject) {
            ParamJsonObject json = null;
            if (obj instanceof ParamJsonObject) {
                json = (ParamJsonObject) obj;
            }
            jsonObjs.add(json);
        }
        return jsonObjs;
    }

    /**
     * @param jsonParam json参数
     * @return jsonObjectList
     */
    public static List<ParamJsonObject> fromJSONObject(Object jsonParam) {
        if (jsonParam instanceof ParamJsonArray) {
            return ((ParamJsonArray) jsonParam).getJsonArrayList();
        }
        if (isJSONArrayStr(jsonParam)) {
            return new ParamJsonArray((String) jsonParam).getJsonArrayList();
        }
        return new ArrayList<ParamJsonObject>();
    }

    /**
     * 检查是否是json格式的String
     * 
     * @param jsonParam jsonParam
     * @return jsonStr
     */

    private static boolean isJSONArrayStr(Object jsonParam) {
        // Only the first character is checked, so leading whitespace makes the string not count as
        // an array. Malformed text still fails later, in the parser.
        return jsonParam instanceof String && ((String) jsonParam).startsWith("[");
    }

    /**
     * @param index index
     * @return Object Object
     * @throws JSONException If there is no value for the index.
     */
    public Object getIndexObject(int index) {
        Object object;
        if (index >= 0 && index < this.length()) {
            object = myArrayListObject.get(index);
        } else {
            return null;
        }
        if (object == null) {
            throw new JSONException("SouthJsonArray[" + index + "] not found.");
        }
        return object;
    }

    /**
     * Get the number of elements in the JSONArray, included nulls.
     *
     * @return The length (or size).
     */
    private int length() {
        return this.myArrayListObject.size();
    }

    /**
     * Append a boolean value. This increases the array's length by one.
     *
     * @param value A boolean value.
     * @return this.
     */
    public ParamJsonArray put(boolean value) {
        // The boxed value picks put(Object), so this appends rather than calling itself again.
        this.put(value ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    /**
     * Append an Collection value. This increases the array's length by one.
     *
     * @param value A Collection value.
     * @return this.
     */
    public ParamJsonArray put(Collection<Object> value) {
        this.put(new ParamJsonArray(value));
        return this;
    }

    /**
     * Append a double value. This increases the array's length by one.
     *
     * @param value A double value.
     * @return this.
     */
    public ParamJsonArray put(double value) {
        Double doubleVal = value;
        // The double is checked by ParamJsonObject.testValidity before it is appended.
        ParamJsonObject.testValidity(doubleVal);
        this.put(doubleVal);
        return this;
    }

    /**
     * 添加int数据
     * 
     * @param value 值
     * @return 更新后的对象
     */
    public ParamJsonArray put(int value) {
        // Boxing sends this to put(Object), not back to put(int).
        this.put(Integer.valueOf(value));
        return this;
    }

    /**
     * Append an long value. This increases the array's length by one.
     *
     * @param value A long value.
     * @return this.
     */
    public ParamJsonArray put(long value) {
        this.put(Long.valueOf(value));
        return this;
    }

    /**
     * Append an Map value. This increases the array's length by one.
     *
     * @param value A Map value.
     * @return this.
     */
    public ParamJsonArray put(Map<String, Object> value) {
        this.put(new ParamJsonObject(value));
        return this;
    }

    /**
     * Append an object value. This increases the array's length by one.
     *
     * @param value An object value. The value should be a Boolean, Double, Integer, JSONArray,
     *            JSONObject, Long, or String, or the JSONObject.NULL object.
     * @return this.
     */
    public ParamJsonArray put(Object value) {
        // Appends as is, with no call to testValidity, unlike updateIndexValue.
        this.myArrayListObject.add(value);
        return this;
    }

    /**
     * Put or replace a boolean value in the JSONArray. If the index is greater
     * than the length of the JSONArray, then null elements will be added as
     * necessary to pad it out.
     *
     * @param arrayIndex The subscript.
     * @param value A boolean value.
     * @return this.
     * @throws JSONException If the index is negative.
     */
    public ParamJsonArray put(int arrayIndex, boolean value) {
        this.updateIndexValue(arrayIndex, value ? Boolean.TRUE : Boolean.FALSE);
        return this;
    }

    /**
     * Put or replace a Collection value in the JSONArray. If the index is greater than
     * the length of the JSONArray, then null elements will be added as
     * necessary to pad it out.
     *
     * @param arrayIndex The subscript.
     * @param value A Collection value.
     * @return this.
     * @throws JSONException If the index is negative or if the value is not finite.
     */
    public ParamJsonArray put(int arrayIndex, Collection<Object> value) {
        this.updateIndexValue(arrayIndex, new ParamJsonArray(value));
        return this;
    }

    /**
     * Put or replace a double value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad it
     * out.
     *
     * @param arrayIndex The subscript.
     * @param value A double value.
     * @return this.
     * @throws JSONException If the index is negative or if the value is not finite.
     */
    public ParamJsonArray put(int arrayIndex, double value) {
        // The value is autoboxed to Double, and updateIndexValue runs testValidity on it.
        this.updateIndexValue(arrayIndex, value);
        return this;
    }

    /**
     * Put or replace an int value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad
     * it out.
     *
     * @param arrayIndex The subscript.
     * @param value An int value.
     * @return this.
     * @throws JSONException If the index is negative.
     */
    public ParamJsonArray put(int arrayIndex, int value) {
        this.updateIndexValue(arrayIndex, value);
        return this;
    }

    /**
     * Put or replace a long value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad it
     * out.
     *
     * @param arrayIndex The subscript.
     * @param value A long value.
     * @return this.
     * @throws JSONException If the index is negative.
     */
    public ParamJsonArray put(int arrayIndex, long value) {
        this.updateIndexValue(arrayIndex, value);
        return this;
    }

    /**
     * Put or replace a Map value. If the index is greater than the length of
     * the JSONArray, then null elements will be added as necessary to pad it
     * out.
     *
     * @param arrayIndex The subscript.
     * @param value The Map value.
     * @return this.
     * @throws JSONException If the index is negative or if the the value is an invalid
     *             number.
     */
    public ParamJsonArray put(int arrayIndex, Map<String, Object> value) {
        this.updateIndexValue(arrayIndex, new ParamJsonObject(value));
        return this;
    }

    /**
     * Put or replace an object value in the JSONArray. If the index is greater
     * than the length of the JSONArray, then null elements will be added as
     * necessary to pad it out.
     *
     * @param arrayIndex The subscript.
     * @param value The value to put into the array. The value should be a
     *            Boolean, Double, Integer, JSONArray, JSONObject, Long, or
     *            String, or the JSONObject.NULL object.
     * @return this.
     * @throws JSONException If the index is negative or if the the value is an invalid
     *             number.
     */
    public ParamJsonArray updateIndexValue(int arrayIndex, Object value) {
        // The value is checked before the index, so an invalid value fails even when the index is
        // also negative.
        ParamJsonObject.testValidity(value);
        if (arrayIndex < 0) {
            throw new JSONException("SouthJsonArray[" + arrayIndex + "] not found.");
        }
        if (arrayIndex < this.length()) {
            this.myArrayListObject.set(arrayIndex, value);
        } else {
            // Padding uses EMPTY_OBJECT placeholders, so the gap reads as JSON null rather than
            // missing entries.
            while (arrayIndex != this.length()) {
                this.put(ParamJsonObject.EMPTY_OBJECT);
            }
            this.put(value);
        }
        return this;
    }

    /**
     * 判断两个json是否相等
     *
     * @param otherObject otherObject
     * @return {@code true} if this Object is the same as the otherOject argument;
     *         {@code false} otherwise.
     */
    public boolean isEqualsThisObject(Object otherObject) {
        if (!(otherObject instanceof ParamJsonArray)) {
            return false;
        }
        ParamJsonArray otherMyArrayObject = (ParamJsonArray) otherObject;

        int lenInt = this.length();
        if (lenInt != otherMyArrayObject.length()) {
            return false;
        }
        // Stops at the first position whose elements differ.
        for (int i = 0; i < lenInt; i++) {
            if (checkOneObject(otherMyArrayObject, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the elements at i differ. Nested objects and arrays are compared
     * structurally, everything else with equals.
     */
    private boolean checkOneObject(ParamJsonArray otherObject, int i) {
        Object valueThis = this.getIndexObject(i);
        Object valueOther = otherObject.getIndexObject(i);

        if (valueThis instanceof ParamJsonObject) {
            if (!((ParamJsonObject) valueThis).isEqualsThisObject(valueOther)) {
                return true;
            }
        } else if (valueThis instanceof ParamJsonArray) {
            if (!((ParamJsonArray) valueThis).isEqualsThisObject(valueOther)) {
                return true;
            }
        } else {
            // Elements come from getIndexObject with an in-range index, which throws on a stored
            // Java null rather than returning it.
            if (!valueThis.equals(valueOther)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Make a JSON text of this JSONArray. For compactness, no unnecessary
     * whitespace is added.
     *
     * <p>
     * Warning: This method assumes that the data structure is acyclical.
     *
     * @return a printable, displayable, transmittable representation of the
     *         array.
     */

    @Override
    public String toString() {
        // An indent factor of 0 gives compact output with no newlines.
        return this.toString(0);
    }

    /**
     * Make a prettyprinted JSON text of this JSONArray. Warning: This method
     * assumes that the data structure is acyclical.
     * 
     * @param indentFactor The number of spaces to add to each level of
     *            indentation.
     * @return a printable, displayable, transmittable representation of the
     *         object, beginning with {@code }&nbsp;{@code } (left bracket) and
     *         ending with {@code }&nbsp;{@code } (right bracket).
     * @throws JSONException JSONException
     */

    public String toString(int indentFactor) {
        StringWriter sww = new StringWriter();
        synchronized (sww.getBuffer()) {
            return this.write(sww, indentFactor,0).toString();
        }
    }

    /**
     * Write the contents of the JSONArray as JSON text to a writer.
     *
     * <p>
     * Warning: This method assumes that the data structure is acyclical.
     *
     * @param writerParam The writer.
     * @param indentFactorParam The number of spaces to add to each level of indentation.
     * @param indentParam The indentation of the current level.
     * @return The writer.
     * @throws JSONException JSONException
     */
    Writer write(Writer writerParam, int indentFactorParam, int indentParam) {
        try {
            int length = this.length();
            // A single element is written inline with no newline or extra indent, even when
            // pretty-printing.
            if (length == 1){
                return getWriterForOneKey(writerParam, indentFactorParam, indentParam);
            }else if (length == 0) {
                return getWriterForEmpty(writerParam);
            }else {
                return getWriterForList(writerParam, indentFactorParam, indentParam);
            }
        } catch (IOException e) {
            // I/O failures from the writer are rethrown as JSONException.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Reads elements up to and including the closing ']'. The opening '[' has already been
     * consumed.
     */
    private void parseJson(ParamJsonElement jsonTokener) {
        for (;;) {
            char charTokener = jsonTokener.nextChar();
            // An empty slot such as the first one in "[,1]" is stored as a JSON null placeholder.
            // The comma is put back so the separator check below reads it.
            if (charTokener == ',') {
                jsonTokener.backOneChar();
                myArrayListObject.add(ParamJsonObject.EMPTY_OBJECT);
            } else {
                jsonTokener.backOneChar();
                myArrayListObject.add(jsonTokener.nextValue());
            }
            switch (jsonTokener.nextChar()) {
                case ',':
                    // A trailing comma directly before ']' ends the array without adding an
                    // element.
                    if (jsonTokener.nextChar() == ']') {
                        return;
                    }
                    jsonTokener.backOneChar();
                    break;
                case ']':
                    return;
                default:
                    throw new JSONException("Expected ',' or ']'");
            }
        }
    }

    private Writer getWriterForEmpty(Writer writerParam) throws IOException {
        writerParam.write('[');
        writerParam.write(']');
        return writerParam;
    }

    private Writer getWriterForList(Writer writerParam, int indentFactorParam, int indentParam)
            throws IOException {
        boolean commanate = false;
        writerParam.write('[');
        // Child elements sit one indent factor deeper than this array. Example: indent 2 with
        // factor 4 puts elements at 6 and the closing bracket at 2.
        int newindent = indentParam + indentFactorParam;
        for (int i = 0; i < this.length(); i++) {
            if (commanate) {
                writerParam.write(',');
            }
            // Newlines appear only when pretty-printing. With factor 0 the indent call gets the
            // unchanged level.
            if (indentFactorParam > 0) {
                writerParam.write('\n');
            }
            ParamJsonObject.indent(writerParam, newindent);

            ParamJsonObject.writeValue(writerParam, myArrayListObject.get(i), indentFactorParam, newindent);
            commanate = true;
        }
        if (indentFactorParam > 0) {
            writerParam.write('\n');
        }
        ParamJsonObject.indent(writerParam, indentParam);
        writerParam.write(']');
        return writerParam;
    }

    private Writer getWriterForOneKey(Writer writerParam, int indentFactorParam, int indentParam)
            throws IOException {
        writerParam.write('[');
        ParamJsonObject.writeValue(writerParam, myArrayListObject.get(0), indentFactorParam, indentParam);
        writerParam.write(']');
        return writerParam;
    }
}

package com.huawei.ies.tomahawk.bean;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JSONObject is an unordered collection of name/value pairs. Its external text form is a string
 * wrapped in curly braces with colons between the names and values, and commas between the
 * pairs. The values can be any of these types: {@code Boolean}, {@code ParamJsonArray},
 * {@code ParamJsonObject}, {@code Number}, {@code String}, or the {@code EMPTY_OBJECT} object.
 *
 */
public class ParamJsonObject {
    /**
     * Stands for JSON null. It writes as null and equals only itself or a Java null.
     */
    public static final ParamJsonObject EMPTY_OBJECT = new ParamJsonObject() {
        @Override
        public boolean equals(Object object) {
            return object == null || object == this;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    private static final Logger LOGGER = LoggerFactory.getLogger(ParamJsonObject.class);

    /**
     * Pairs in insertion order; an explicit JSON null is stored as EMPTY_OBJECT.
     */
    private final Map<String, Object> myMapObject = new LinkedHashMap<String, Object>();

    /**
     * Construct an empty JSONObject.
     */
    public ParamJsonObject() {
        // do nothing
    }

    /**
     * Construct a JSONObject from a source string.
     *
     * @param content content
     */
    public ParamJsonObject(String content) {
        this(new ParamJsonElement(content));
    }

    /**
     * Construct a JSONObject from a ParamJsonElement.
     *
     * @param tokener A JSONTokener
     */
    public ParamJsonObject(ParamJsonElement tokener) {
        this();
        if (tokener.nextChar() != '{') {
            LOGGER.error("not start with {");
            throw new JSONException("not start with {");
        }
        if (tokener.nextChar() == '}') {
            return;
        }
        tokener.backOneChar();
        parseJson(tokener);
    }

    /**
     * Construct a JSONObject from a Map; each value is passed through wrap.
     *
     * @param map Map
     */
    public ParamJsonObject(Map<String, Object> map) {
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                this.myMapObject.put(entry.getKey(), wrap(entry.getValue()));
            }
        }
    }

    /**
     * Construct a JSONObject from the public no-argument getters of a bean: getX and isX give the
     * key x. A getter that fails is left out.
     *
     * @param bean bean
     */
    public ParamJsonObject(Object bean) {
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || "getClass".equals(name)
                    || method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
            try {
                this.myMapObject.put(key, wrap(method.invoke(bean)));
            } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
                LOGGER.debug("skip getter {}: {}", name, e.getMessage());
            }
        }
    }

    /**
     * Put a key/value pair, replacing any value of that key.
     *
     * @param key key
     * @param value value
     * @return this.
     */
    public ParamJsonObject put(String key, Object value) {
        this.myMapObject.put(key, value);
        return this;
    }

    /**
     * @param key key
     * @return the value of the key
     * @throws JSONException If the key is absent.
     */
    public Object get(String key) {
        Object object = this.myMapObject.get(key);
        if (object == null) {
            throw new JSONException("ParamJsonObject[" + quote(key) + "] not found.");
        }
        return object;
    }

    /**
     * @param key key
     * @return the value of the key as text, numbers included
     * @throws JSONException If the key is absent.
     */
    public String getString(String key) {
        return get(key).toString();
    }

    /**
     * @return the keys in insertion order
     */
    public Iterator<String> keys() {
        return this.myMapObject.keySet().iterator();
    }

    /**
     * @return the number of keys
     */
    public int length() {
        return this.myMapObject.size();
    }

    /**
     * 判断两个json是否相等
     *
     * @param otherObject otherObject
     * @return {@code true} if both hold the same keys with structurally equal values.
     */
    public boolean isEqualsThisObject(Object otherObject) {
        if (!(otherObject instanceof ParamJsonObject) || (this == EMPTY_OBJECT) != (otherObject == EMPTY_OBJECT)) {
            return false;
        }
        Map<String, Object> otherMap = ((ParamJsonObject) otherObject).myMapObject;
        if (!this.myMapObject.keySet().equals(otherMap.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : this.myMapObject.entrySet()) {
            Object valueThis = entry.getValue();
            Object valueOther = otherMap.get(entry.getKey());
            if (valueThis instanceof ParamJsonObject) {
                if (!((ParamJsonObject) valueThis).isEqualsThisObject(valueOther)) {
                    return false;
                }
            } else if (valueThis instanceof ParamJsonArray) {
                if (!((ParamJsonArray) valueThis).isEqualsThisObject(valueOther)) {
                    return false;
                }
            } else if (!valueThis.equals(valueOther)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Make a JSON text of this JSONObject. For compactness, no whitespace is added.
     *
     * @return compact JSON text
     */
    @Override
    public String toString() {
        StringWriter sww = new StringWriter();
        return this.write(sww, 0, 0).toString();
    }

    /**
     * Write the contents of the JSONObject as JSON text to a writer.
     *
     * @param writer The writer.
     * @param indentFactor The number of spaces to add to each level of indentation.
     * @param indent The indentation of the current level.
     * @return The writer.
     */
    Writer write(Writer writer, int indentFactor, int indent) {
        try {
            boolean commanate = false;
            boolean isMultiLine = indentFactor > 0 && this.length() > 1;
            int newindent = indent + indentFactor;
            writer.write('{');
            for (Map.Entry<String, Object> entry : this.myMapObject.entrySet()) {
                if (commanate) {
                    writer.write(',');
                }
                if (isMultiLine) {
                    writer.write('\n');
                    indent(writer, newindent);
                }
                writer.write(quote(entry.getKey()));
                writer.write(indentFactor > 0 ? ": " : ":");
                writeValue(writer, entry.getValue(), indentFactor, newindent);
                commanate = true;
            }
            if (isMultiLine) {
                writer.write('\n');
                indent(writer, indent);
            }
            writer.write('}');
            return writer;
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Wrap a Java value as a JSON value: null becomes EMPTY_OBJECT, collections and arrays become
     * ParamJsonArray, maps and beans become ParamJsonObject.
     *
     * @param object value
     * @return the JSON value
     */
    @SuppressWarnings("unchecked")
    public static Object wrap(Object object) {
        if (object == null) {
            return EMPTY_OBJECT;
        }
        if (object instanceof ParamJsonObject || object instanceof ParamJsonArray || object instanceof JsonString
                || object instanceof String || object instanceof Number || object instanceof Boolean) {
            return object;
        }
        if (object instanceof Collection) {
            return new ParamJsonArray((Collection<Object>) object);
        }
        if (object.getClass().isArray()) {
            return new ParamJsonArray(object);
        }
        if (object instanceof Map) {
            return new ParamJsonObject((Map<String, Object>) object);
        }
        return new ParamJsonObject(object);
    }

    /**
     * @param object value
     * @throws JSONException If the value is a non-finite Double or Float.
     */
    public static void testValidity(Object object) {
        if ((object instanceof Double && (((Double) object).isInfinite() || ((Double) object).isNaN()))
                || (object instanceof Float && (((Float) object).isInfinite() || ((Float) object).isNaN()))) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
    }

    /**
     * @param writer writer
     * @param indent number of spaces to write
     * @throws IOException IOException
     */
    static void indent(Writer writer, int indent) throws IOException {
        for (int i = 0; i < indent; i++) {
            writer.write(' ');
        }
    }

    /**
     * Write one value as JSON text: null as null, numbers and booleans bare, objects, arrays,
     * maps, collections and Java arrays as JSON, a JsonString as its own text, anything else as a
     * quoted string.
     *
     * @param writer writer
     * @param value value
     * @param indentFactor The number of spaces to add to each level of indentation.
     * @param indent The indentation of the current level.
     * @throws IOException IOException
     */
    static void writeValue(Writer writer, Object value, int indentFactor, int indent) throws IOException {
        if (value == null || value == EMPTY_OBJECT) {
            writer.write("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            writer.write(value.toString());
        } else if (value instanceof JsonString) {
            writer.write(((JsonString) value).toJSONString());
        } else if (value instanceof ParamJsonObject) {
            ((ParamJsonObject) value).write(writer, indentFactor, indent);
        } else if (value instanceof ParamJsonArray) {
            ((ParamJsonArray) value).write(writer, indentFactor, indent);
        } else if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
            writeValue(writer, wrap(value), indentFactor, indent);
        } else {
            writer.write(quote(value.toString()));
        }
    }

    /**
     * Reads pairs up to and including the closing '}'. The opening '{' has already been consumed.
     */
    private void parseJson(ParamJsonElement jsonTokener) {
        for (;;) {
            String key = jsonTokener.nextValue().toString();
            if (jsonTokener.nextChar() != ':') {
                throw new JSONException("Expected a ':' after a key");
            }
            this.myMapObject.put(key, jsonTokener.nextValue());
            switch (jsonTokener.nextChar()) {
                case ',':
                    if (jsonTokener.nextChar() == '}') {
                        return;
                    }
                    jsonTokener.backOneChar();
                    break;
                case '}':
                    return;
                default:
                    throw new JSONException("Expected ',' or '}'");
            }
        }
    }

    private static String quote(String string) {
        StringBuilder sbb = new StringBuilder(string.length() + 2);
        sbb.append('"');
        for (char cc : string.toCharArray()) {
            switch (cc) {
                case '"':
                case '\\':
                    sbb.append('\\').append(cc);
                    break;
                case '\b':
                    sbb.append("\\b");
                    break;
                case '\t':
                    sbb.append("\\t");
                    break;
                case '\n':
                    sbb.append("\\n");
                    break;
                case '\f':
                    sbb.append("\\f");
                    break;
                case '\r':
                    sbb.append("\\r");
                    break;
                default:
                    if (cc < ' ') {
                        sbb.append(String.format("\\u%04x", (int) cc));
                    } else {
                        sbb.append(cc);
                    }
            }
        }
        return sbb.append('"').toString();
    }
}

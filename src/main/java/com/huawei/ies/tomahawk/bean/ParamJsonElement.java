/*
 * Reads JSON text one character at a time from a Reader and turns it into values, with the
 * ParamJsonObject and ParamJsonArray constructors calling back into it as they parse. State is a
 * count of characters consumed plus a single pushed-back character (preChar with isUsed), so
 * callers may step back at most one character between reads. nextValue skips whitespace and
 * dispatches on the first character. A quote starts a string parsed here, and a brace or bracket
 * is pushed back and handed to the object or array constructor, which keeps reading from this same
 * instance. Any other bare token is converted to a boolean, the null marker, a number or a plain
 * string.
 */
package com.huawei.ies.tomahawk.bean;

import com.alibaba.fastjson.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JSONTokener takes a source string and extracts characters and tokens from
 * it. It is used by the ParamJsonObject and ParamJsonArray constructors to parse
 * JSON source strings.
 *
 */
public class ParamJsonElement {
    private static final char BLANK_FLAG = ' ';
    private static final char OBJECT_FLAG = '{';
    private static final char ARRAY_FLAG = '[';
    /**
     * Characters that end an unquoted token, so in "12,3" the token stops at the comma.
     */
    private static final String SPECIAL_CHAR_SET = ",:]}/\\\"[{;=#";
    private static final int NEXTLEN = 4;
    private static final int HEX = 16;
    private static final Map<Character, Character> ESCAPE_MAP;
    private static final List SPECIAL_LIST;
    private static final List STRING_FLAG_LIST = Arrays.asList('"', '\'');
    private static final Logger LOGGER = LoggerFactory.getLogger(ParamJsonElement.class);

    static {
        Map<Character, Character> tmpMap = new HashMap<Character, Character>();
        tmpMap.put('b', '\b');
        tmpMap.put('t', '\t');
        tmpMap.put('n', '\n');
        tmpMap.put('r', '\r');
        tmpMap.put('f', '\f');
        ESCAPE_MAP = Collections.unmodifiableMap(tmpMap);
        SPECIAL_LIST = Arrays.asList('"', '\\', '\'', '/');
    }

    /**
     * Rises with each read and falls with each step back; backOneChar refuses to go below zero.
     */
    private long index;
    private boolean isEof;
    /**
     * Set when preChar has been pushed back, so the next read returns it instead of reading from
     * the reader.
     */
    private boolean isUsed;
    private char preChar;
    private Reader readerObject;

    public ParamJsonElement(Reader reader) {
        this.readerObject = reader.markSupported() ? reader
                : new BufferedReader(reader);
        this.isEof = false;
        this.isUsed = false;
        this.preChar = 0;
        this.index = 0;
    }

    public ParamJsonElement(String source) {
        this(new StringReader(source));
    }

    /**
     * 回退一个字符
     */
    public void backOneChar() {
        // A second step back without a read in between fails because isUsed is still set. Clearing
        // isEof lets the end-of-input marker be pushed back and read again.
        if (!this.isUsed && this.index > 0) {
            this.index--;
            this.isUsed = true;
            this.isEof = false;
        } else {
            LOGGER.error("SouthJsonStatus Stepping back two steps is not supported");
            throw new JSONException("SouthJsonStatus Stepping back two steps is not supported");
        }
    }

    /**
     * 解析下一个值
     * 
     * @return 字符串、布尔、数字、ParamJsonObject或ParamJsonArray
     */
    public Object nextValue() {
        char cc = nextChar();
        // The opening quote is passed on so that only the same quote character closes the string.
        if(STRING_FLAG_LIST.contains(cc)){
            return this.parseString(cc);
        }else if(OBJECT_FLAG == cc){
            // The opening brace is pushed back because the constructor reads and checks it itself.
            backOneChar();
            return new ParamJsonObject(this);
        }else if(ARRAY_FLAG == cc){
            backOneChar();
            return new ParamJsonArray(this);
        }
        StringBuilder sbb = new StringBuilder();
        // Characters below space, including the 0 returned at end of input, also stop the token.
        // For "true}", this collects "true" and stops at '}', which the step back below returns to
        // the caller.
        while(cc >= BLANK_FLAG && SPECIAL_CHAR_SET.indexOf(cc) < 0){
            sbb.append(cc);
            cc = getNextChar();
        }
        backOneChar();

        // Trimming removes only outer spaces, so "a b" stays "a b".
        String string = sbb.toString().trim();
        // Reached when a delimiter comes first, for example a value position holding ':'.
        if(StringUtils.isEmpty(string)){
            LOGGER.error("SouthJsonStatus empty value");
            throw new JSONException("empty value");
        }
        return string2Value(string);
    }

    /**
     * Get the next character that is not whitespace.
     *
     * @return next character
     */
    public char nextChar() {
        char cc;
        // Skips every character up to space, except 0, which is returned as the end-of-input
        // marker.
        do{
            cc = getNextChar();
        }while (cc != 0 && cc <= ' ');
        return cc;
    }

    private String getNextChar(int count) {
        if (count == 0) {
            return "";
        }
        char[] chars = new char[count];
        int posInt = 0;
        while (posInt < count) {
            chars[posInt] = this.getNextChar();
            posInt++;
            // The input ended before all requested characters were read.
            if (this.isEof && !this.isUsed) {
                LOGGER.error("SouthJsonStatus out of bounds");
                throw new JSONException("out of bounds");
            }
        }
        return String.valueOf(chars);
    }

    private char getNextChar() {
        int num = readCharCode();
        // The index also advances at end of input, so the returned 0 can be stepped back over.
        this.index++;
        this.preChar = (char) num;

        return this.preChar;
    }

    private int readCharCode() {
        int num;
        if (this.isUsed) {
            this.isUsed = false;
            num = this.preChar;
        } else {
            try {
                num = this.readerObject.read();
            } catch (IOException exception) {
                throw new JSONException(exception.getMessage());
            }

            // read returns -1 at end of stream; a character code of 0 is treated the same way.
            if (num <= 0) { // End of stream
                this.isEof = true;
                num = 0;
            }
        }
        return num;
    }

    private String parseString(char flag){
        StringBuilder sb = new StringBuilder();
        while (true) {
            char cc = getNextChar();
            switch (cc) {
                // End of input or a raw line break inside quotes is an error.
                case 0:
                case '\n':
                case '\r':
                    throw new JSONException("illegal string");
                case '\\':
                    cc = getNextChar();
                    helpParseString(cc, sb);
                    break;
                default:
                    // The other quote character is kept as text, so 'a"b' yields a"b.
                    if(cc == flag){
                        return sb.toString();
                    }
                    sb.append(cc);
            }
        }
    }
    private void helpParseString(char cc, StringBuilder sbb) {
        if('u' == cc){
            // The four characters must be hex digits, otherwise this throws JSONException as for an
            // illegal escape.
            try {
                sbb.append((char) Integer.parseInt(getNextChar(NEXTLEN), HEX));
            } catch (NumberFormatException e) {
                throw new JSONException("Illegal escape.", e);
            }
        }else if(ESCAPE_MAP.containsKey(cc)){
            sbb.append(ESCAPE_MAP.get(cc));
        }else if(SPECIAL_LIST.contains(cc)){
            sbb.append(cc);
        }else{
            LOGGER.error("SouthJsonStatus Illegal escape");
            throw new JSONException("Illegal escape.");
        }
    }

    private static Object string2Value(String stringParam) {
        if (stringParam.equals("")) {
            return stringParam;
        }
        if (stringParam.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (stringParam.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        // Matching ignores case, so "NULL" and "True" are also recognized.
        if (stringParam.equalsIgnoreCase("null")) {
            return ParamJsonObject.EMPTY_OBJECT;
        }
        char ch = stringParam.charAt(0);
        // Only tokens starting with a digit or '-' are tried as numbers, so "+5" and ".5" stay
        // strings.
        if (ch >= '0' && ch <= '9' || ch == '-') {
            return helpStringToNumber(stringParam);
        }
        return stringParam;
    }

    private static Object helpStringToNumber(String stringParam){
        try {
            // "1e400" parses to infinity, fails the finite check and is returned as a string.
            if (stringParam.indexOf('.') > -1 || stringParam.indexOf('e') > -1
                    || stringParam.indexOf('E') > -1) {
                Double doub = Double.valueOf(stringParam);
                if (!doub.isInfinite() && !doub.isNaN()) {
                    return doub;
                }
            } else {
                Long myLong = Long.valueOf(stringParam);
                // The round-trip check keeps tokens like "007" as strings, since Long.toString
                // gives "7".
                if (stringParam.equals(myLong.toString())) {
                    return calcLongValue(myLong);
                }
            }
        } catch (NumberFormatException ignore) {
            // not a number, keep it as a string
        }
        return stringParam;
    }

    private static Object calcLongValue(Long myLong1) {
        // Values that fit in an int come back as Integer, while 3000000000 stays a Long.
        if (myLong1.longValue() == myLong1.intValue()) {
            return myLong1.intValue();
        } else {
            return myLong1;
        }
    }
}

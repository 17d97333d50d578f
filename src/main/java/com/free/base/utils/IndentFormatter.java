/*
 * Pretty-prints JSON text character by character. It breaks the line after commas and opening
 * brackets and before closing brackets, and indents each new line with one tab per nesting level.
 */
package com.free.base.utils;

public class IndentFormatter {
    public static String format(String json) {
        StringBuffer stringBuffer = new StringBuffer();
        int level = 0;
        for (int index = 0; index < json.length(); index++) {
            char c = json.charAt(index);
            // level is above zero only after an opener has been appended, so the buffer is never
            // empty when charAt is reached.
            if (level > 0 && '\n' == stringBuffer.charAt(stringBuffer.length() - 1)) {
                stringBuffer.append(indent(level));
            }
            if (c != ',') {
                if (c != '[' && c != '{') {
                    if (c != ']' && c != '}') {
                        stringBuffer.append(c);
                        continue;
                    }
                    // Example: "{a:[1]}" becomes the lines "{", tab "a:[", two tabs "1", tab "]",
                    // and "}".
                    stringBuffer.append("\n");
                    level--;
                    stringBuffer.append(indent(level));
                    stringBuffer.append(c);
                    continue;
                }
                stringBuffer.append(c + "\n");
                level++;
            } else {
                stringBuffer.append(c + "\n");
            }
        }
        return stringBuffer.toString();
    }

    private static String indent(int level) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < level; i++) {
            stringBuffer.append("\t");
        }
        return stringBuffer.toString();
    }
}

package com.free.base.utils;

public class IndentFormatter {
    public static String format(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        for (int i2 = 0; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            if (i > 0 && '\n' == stringBuffer.charAt(stringBuffer.length() - 1)) {
                stringBuffer.append(indent(i));
            }
            if (charAt != ',') {
                if (charAt != '[' && charAt != '{') {
                    if (charAt != ']' && charAt != '}') {
                        stringBuffer.append(charAt);
                        continue;
                    }
                    stringBuffer.append("\n");
                    i--;
                    stringBuffer.append(indent(i));
                    stringBuffer.append(charAt);
                    continue;
                }
                stringBuffer.append(charAt + "\n");
                i++;
            } else {
                stringBuffer.append(charAt + "\n");
            }
        }
        return stringBuffer.toString();
    }

    private static String indent(int i) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i2 = 0; i2 < i; i2++) {
            stringBuffer.append("\t");
        }
        return stringBuffer.toString();
    }
}

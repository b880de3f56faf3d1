/*
 * String helpers that sort string arrays in place, replace substrings, split delimited text into
 * string or int arrays, parse row and column text into a double grid, and format doubles to a set
 * number of decimal places. The formatDouble overloads chain: the double forms round and write
 * plain digits, then the String form cuts or zero-pads the fraction.
 */
package org.zalvovio.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class StringUtil {

    /**
     * Exchange sort in place: each later element that compares smaller is swapped into slot i, so
     * slot i ends up holding the least remaining value. Each element must be a String for the cast
     * to succeed; the same array is returned.
     */
    public static Object[] getSortedArray(Object[] vals) {
        for (int i = 0; i < vals.length; i++) {
            for (int j = i + 1; j < vals.length; j++) {
                String val1 = (String) vals[i];
                String val2 = (String) vals[j];
                if (val1.compareTo(val2) > 0) {
                    vals[i] = val2;
                    vals[j] = val1;
                }
            }
        }
        return vals;
    }

    /**
     * Same exchange sort; e.g. {"c","a","b"} becomes {"a","c","b"} after slot 0, then
     * {"a","b","c"}.
     */
    public static String[] getSortedArray(String[] vals) {
        for (int i = 0; i < vals.length; i++) {
            for (int j = i + 1; j < vals.length; j++) {
                String val1 = vals[i];
                String val2 = vals[j];
                if (val1.compareTo(val2) > 0) {
                    vals[i] = val2;
                    vals[j] = val1;
                }
            }
        }
        return vals;
    }

    public static String replace(String val, String curSubString, String newSubString) {

        // An empty search string replaces nothing. The search goes on after each replacement, so
        // a replacement holding the search string is not replaced again.
        int index = curSubString.length() == 0 ? -1 : val.indexOf(curSubString);
        while (index >= 0) {
            val = val.substring(0, index) + newSubString + val.substring(index + curSubString.length());
            // e.g. replace("aXa", "a", "ab"): after index 0 gives "abXa", the search restarts at
            // 2, finds index 3, and ends with "abXab".
            index = val.indexOf(curSubString, index + newSubString.length());
        }
        return val;
    }

    /**
     * Splits on any character of delim. A token whose trimmed text starts with a double quote is
     * joined to the following tokens, with the delim string put back between them, until a closing
     * quote appears. For "a, \"b, c\", d" and "," this gives a, "b, c" and d, with the quotes kept
     * and each value trimmed.
     */
    public static String[] delimitedStringToArray(String source, String delim) {
        StringTokenizer st = new StringTokenizer(source + delim, delim);
        ArrayList vals = new ArrayList();
        while (st.hasMoreTokens()) {
            String val = st.nextToken();
            if (val.trim().startsWith("\"")) {
                while (val.length() > 1 && val.trim().indexOf('"', 1) == -1) {
                    if (st.hasMoreTokens()) {
                        val += delim + st.nextToken();
                    } else {
                        break;
                    }
                }
            }
            vals.add(val.trim());
        }
        String[] sArray = new String[vals.size()];
        for (int i = 0; i < sArray.length; i++) {
            sArray[i] = (String) vals.get(i);
        }
        return sArray;
    }

    /**
     * The array is sized by the tokenizer's count, while piece ends are found with indexOf on the
     * whole delim string. For example, "1,,2" with "," has two tokens: piece 0 ends at 1 and gives
     * 1, then endIndex equals startIndex 2, so the start moves to 3, and the last piece gives 2.
     */
    public static int[] delimitedStringToArrayInt(String source, String delim) {
        StringTokenizer st = new StringTokenizer(source, delim);
        int[] vals = new int[st.countTokens()];
        int startIndex = 0;
        for (int i = 0; i < vals.length; i++) {
            int endIndex = source.indexOf(delim, startIndex);
            // Empty pieces, which the tokenizer does not count, are passed over.
            while (endIndex == startIndex) {
                startIndex = endIndex + 1;
                endIndex = source.indexOf(delim, startIndex);
            }
            // The last piece has no delimiter after it, so it runs to the end of source.
            if (endIndex == -1) {
                endIndex = source.length();
            }
            vals[i] = Integer.parseInt(source.substring(startIndex, endIndex).trim());

            startIndex = endIndex + 1;
        }
        return vals;
    }

    public static double[][] fillArray(double[][] array, String values) {
        return fillArray(array, values, false);
    }

    /**
     * Text without a newline fills only array[0][0]. Otherwise each newline-separated row fills
     * one array row, reading only as many rows and cells as the array holds. With invertRows, the
     * first text row goes to the last array row. Too few rows or cells makes nextToken throw
     * NoSuchElementException.
     */
    public static double[][] fillArray(double[][] array, String values, boolean invertRows) {
        if (values.indexOf("\n") == -1) {
            // it's just a value, not a 2d Array
            array[0][0] = Double.parseDouble(values);
            return array;
        }
        StringTokenizer stRow = new StringTokenizer(values, "\n");
        for (int i = 0; i < array.length; i++) {
            // Spaces become bars so either one separates columns; runs of them collapse because
            // the tokenizer skips empty tokens.
            String row = stRow.nextToken().replace(' ', '|');
            StringTokenizer stCols = new StringTokenizer(row, "|");
            int rowIndex = array.length - 1 - i;
            for (int j = 0; j < array[i].length; j++) {
                String cell = stCols.nextToken();
                if (invertRows) {
                    array[rowIndex][j] = Double.parseDouble(cell);
                } else {
                    array[i][j] = Double.parseDouble(cell);
                }
            }
        }
        return array;
    }

    public static String formatDouble(double val) {
        return formatDouble(val, 1);
    }
    
    public static String formatDouble(double val, int decimalPlaces) {
        double shiftMultiplier = Math.pow(10, decimalPlaces);
        // Scales, rounds and scales back; e.g. 3.14159 with 2 places gives 314.159, then 314, then
        // 3.14.
        long shiftedVal = Math.round((val * shiftMultiplier));
        val = shiftedVal / shiftMultiplier;
        // Plain digits, never exponent form: 1.0E7 gives "10000000".
        String sVal = BigDecimal.valueOf(val).toPlainString();
        return formatDouble(sVal, decimalPlaces);
    }
    
    /**
     * Works on the text alone and never rounds. With zero or fewer places it cuts at the point, so
     * "2.75" becomes "2". Otherwise the fraction is cut to decimalPlaces digits ("2.75" with 1
     * place gives "2.7") or padded with zeros ("5" with 2 places becomes "5.0", then "5.00").
     */
    public static String formatDouble(String sVal, int decimalPlaces) {
        if (decimalPlaces <= 0) {
            if (sVal.indexOf(".") == -1) {
                return sVal;
            } else {
                return sVal.substring(0, sVal.indexOf("."));
            }
        }
        if (sVal.indexOf(".") == -1 && decimalPlaces > 0) {
            sVal = sVal + ".0";
        }
        if ((sVal.length() - sVal.indexOf(".")) > decimalPlaces) {
            sVal = sVal.substring(0, sVal.indexOf(".") + decimalPlaces + 1);
        } else {
            // pad with zeros up to the requested number of decimal places
            while ((sVal.length() - sVal.indexOf(".")) <= decimalPlaces) {
                sVal += "0";
            }
        }
        return sVal;
    }

}

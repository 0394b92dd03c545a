/*
 * Static BigDecimal helpers that add, subtract, divide and scale ints, longs, floats, doubles and
 * decimal strings, returning strings, ints, floats or doubles. Most round HALF_UP to a requested
 * number of decimals. Float, double and Math.pow arguments enter BigDecimal with their exact
 * binary values. Numeric string arguments go through new BigDecimal(String), so non-numeric text
 * throws NumberFormatException, and a zero divisor throws ArithmeticException.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {
    /**
     * Divides by 10^i1 and rounds HALF_UP to i2 decimals. Example: (1234f, 2, 2) gives "12.34",
     * and (1.0f, 2, 2) gives "0.01".
     */
    public static String divideFloatByPow10(float valueFloat,int i1,int i2){
        BigDecimal val1 = new BigDecimal(valueFloat);
        BigDecimal val2 = new BigDecimal(Math.pow(10,i1));
        String result = val1.divide(val2, i2, BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }

    /**
     * Division by one only rounds to i2 decimals: 2.5f with i2 = 0 gives "3".
     */
    public static String formatFloat(float valueFloat,int i1,int i2){
        BigDecimal val1 = new BigDecimal(valueFloat);
        BigDecimal val2 = new BigDecimal("1");
        String result = val1.divide(val2, i2, BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }

    /**
     * Same as divideFloatByPow10 for a long: (12345, 3, 1) is 12.345, rounded to "12.3".
     */
    public static String divideLongByPow10(long valueFloat,int i1,int i2){
        BigDecimal val1 = new BigDecimal(valueFloat);
        BigDecimal val2 = new BigDecimal(Math.pow(10,i1));
        String result = val1.divide(val2, i2, BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }
    /**
     * intValue keeps the low 32 bits, so an out-of-range sum wraps just as int addition would.
     */
    public static int addInts(int i1,int i2){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        int result = val1.add(val2).intValue();
        return result;
    }
    /**
     * The sum is rounded HALF_UP to a whole number: "1.2" + "1.3" = 2.5 gives 3.
     */
    public static int addToInt(String value1,String value2){
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        int result = val1.add(val2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return result;
    }
    /**
     * Example: "0.105" + "0" with round 2 gives "0.11".
     */
    public static String addStrings(String value1,String value2,int round){
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        String result = val1.add(val2).setScale(round,BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }
    public static int subtractInts(int i1,int i2){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        int result = val1.subtract(val2).intValue();
        return result;
    }
    /**
     * The difference passes through a double, so the text is a double's toString: "5" − "3" gives
     * "2.0".
     */
    public static String subtractStrings(String value1,String value2){
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        String result = val1.subtract(val2).doubleValue()+"";
        return result;
    }

    /**
     * 四舍五入取整
     */
    public static int divideInts(int i1,int i2){
        // Example: 7 / 2 = 3.5 rounds to 4, and −7 / 2 rounds to −4.
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        int result = val1.divide(val2, 0, BigDecimal.ROUND_HALF_UP).intValue();
        return result;
    }
    /**
     * Rounds to round decimals, then converts through float, so trailing zeros disappear: "1",
     * "4", 2 gives "0.25", while "1", "3", 2 gives "0.33".
     */
    public static String divideStrings(String value1,String value2,int round){
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);

        String result = val1.divide(val2,round,BigDecimal.ROUND_HALF_UP).floatValue()+"";

        return result;
    }

    public static int divideIntsRounded(int i1,int i2){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        // The int argument 2 is the ROUND_CEILING mode at the dividend's scale 0, so the quotient
        // rounds up to a whole number: 7 / 2 gives 4, and −7 / 2 gives −3.
        int result = val1.divide(val2, 2).intValue();
        return result;
    }

    public static int divideIntByFloat(int i1,float i2){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        // Same ceiling division at scale 0: 10 / 3.0f ≈ 3.33 gives 4.
        int result = val1.divide(val2, 2).intValue();
        return result;
    }

    public static int divideLongByInt(long i1,int i2){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        // Rounds HALF_UP to a whole number before intValue: 5 / 2 gives 3.
        int result = val1.divide(val2,0 ,BigDecimal.ROUND_HALF_UP ).intValue();
        return result;
    }
    public static int divideLongByDouble(long i1,double i2){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        // The divisor's exact binary value is used: 10 / 4.0 = 2.5 gives 3.
        int result = val1.divide(val2,0 ,BigDecimal.ROUND_HALF_UP ).intValue();
        return result;
    }
    public static float divideIntByDouble(int i1,double i2,int round){
        BigDecimal val1 = new BigDecimal(i1);
        BigDecimal val2 = new BigDecimal(i2);
        // Rounded to round decimals: 7, 2.0, 2 gives 3.50.
        float result = val1.divide(val2,round ,BigDecimal.ROUND_HALF_UP ).floatValue();
        return result;
    }

    //除以10的i1次方后取整数部分
    public static float divideLongByPow10Float(long valueFloat,int i1,int i2){
        BigDecimal val1 = new BigDecimal(valueFloat);
        BigDecimal val2 = new BigDecimal(Math.pow(10,i1));
        // Rounding to i2 decimals happens before truncation: (1999, 3, 0) rounds 1.999 to 2 and
        // gives 2.0, while (1999, 3, 3) gives 1.0.
        float result = val1.divide(val2, i2, BigDecimal.ROUND_HALF_UP).intValue();
        return result;
    }
    /*
       精确加上一个最小单位(10的-i次方)
     */
    public static String addUnit(String value,int i){
        // Null or empty text returns "". Example: "1.2" with i = 2 gives "1.21", and the result is
        // always rescaled to i decimals.
        if (TextUtils.isEmpty(value)){
            return "";
        }
        BigDecimal val1 = new BigDecimal(value);
        BigDecimal val2 = new BigDecimal(divideFloatByPow10(1.0f, i, i));
        String result = val1.add(val2).setScale(i,BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }
    public static String subtractUnit(String value,int i){
        // Null or empty text returns "". Example: "1.20" with i = 2 gives "1.19".
        if (TextUtils.isEmpty(value)){
            return "";
        }
        BigDecimal val1 = new BigDecimal(value);
        BigDecimal val2 = new BigDecimal(divideFloatByPow10(1.0f, i, i));
        String result = val1.subtract(val2).setScale(i,BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }

    public static Double divideByPow10Double(int valueFloat,int i1,int i2){
        BigDecimal val1 = new BigDecimal(valueFloat);
        BigDecimal val2 = new BigDecimal(Math.pow(10,i1));
        // Example: (12345, 2, 1) gives 123.5 as a boxed Double.
        Double result = val1.divide(val2, i2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return result;
    }
    //int类型的相除精确计算
    public static float divideIntsToFloat(int value1, int value2,int scale) {
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        // Example: (1, 3, 2) gives 0.33.
        float f = val1.divide(val2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
        return f;
    }
    public static String divideIntsToString(int value1, int value2) {
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        // Example: 7 / 2 gives "4".
        String result = val1.divide(val2, 0, BigDecimal.ROUND_HALF_UP).toString();
        return result;
    }
    public static int multiplyByPow10ToInt(float valueFloat,int i1){
        BigDecimal val1 = new BigDecimal(valueFloat);
        BigDecimal val2 = new BigDecimal(Math.pow(10,i1));
        // Example: (1.25f, 2) gives 125.
        int result = val1.multiply(val2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return result;
    }

    public static String multiplyFormatted(String value1,String value2,int bits) {
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        // Builds a pattern of "0." plus bits zeros, for example "0.00". DecimalFormat rounds
        // HALF_EVEN and uses the default locale's symbols, so "0.125" × "1" with bits 2 gives
        // "0.12".
        StringBuffer str= new StringBuffer();
        str.append("0.");
        for (int i=0;i<bits;i++){
            str.append("0");

        }
        DecimalFormat df =new DecimalFormat(str.toString());
        String format = df.format(val1.multiply(val2));
        return format;
    }



    public static String minString(String value1,String value2){
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        // Compares as doubles and returns a double's toString: "3" and "10" give "3.0".
        return Math.min(val1.doubleValue(),val2.doubleValue())+"";
    }

    public static String maxString(String value1,String value2){
        BigDecimal val1 = new BigDecimal(value1);
        BigDecimal val2 = new BigDecimal(value2);
        return Math.max(val1.doubleValue(),val2.doubleValue())+"";
    }
    public static String getIntegerPart(String value){
        // Keeps the text before the first '.', so "-1.5" gives "-1"; text without a dot is
        // returned unchanged.
        String intPart = value;
        if(value.contains(".")){
            intPart = value.substring(0,value.indexOf("."));
        }
        return intPart;
    }
}

/*
 * Formats bytes as spaced uppercase hex.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

public class HexUtils {

    //16进制转成字符串
    public static String toHexString(byte[] data){
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b: data){
            // %2X pads with a space and prints negative bytes as unsigned: {10, -1} gives ' A FF
            // '.
            stringBuilder.append(String.format("%2X",b)).append(" ");
        }
        return stringBuilder.toString();
    }
}

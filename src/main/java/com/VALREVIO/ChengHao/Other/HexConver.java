/*
 * Static conversions between bytes, hex text, binary text and integers. bytesToString turns bytes
 * into uppercase two-digit hex. hexadecimalToBinary and intToBinary build zero-padded bit strings.
 * byteToInt joins two bytes into an unsigned 16-bit value.
 */
package com.VALREVIO.ChengHao.Other;

public class HexConver {

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的Hex字符串
     */
    public static String bytesToString(byte[] bytes) {
        String str = null;
        // Null or empty input returns null, not "".
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder(bytes.length);
            for (byte byteChar : bytes) {
                // Masking with 0xFF reads the byte as unsigned, so (byte)-1 gives "ff" and becomes
                // "FF", and 10 gives "a" and becomes "0A".
                String hex = Integer.toHexString(byteChar & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                stringBuilder.append(hex.toUpperCase());
            }
            str = stringBuilder.toString();
        }
        return str;
    }

    //16进制转2进制
    public static String hexadecimalToBinary(String str, int binarySize){
        StringBuilder binaryStr = new StringBuilder();
        // Null or odd-length input adds no bits, so the result is binarySize zeros.
        if (str != null && str.length() % 2 == 0){
            for (int i = 0; i < str.length(); i ++){
                String binaryString = "0000"+Integer.toBinaryString(Integer.parseInt(i+1 <= str.length() ? str.substring(i, i + 1) : str.substring(i, str.length()), 16));
                // Each hex digit becomes exactly four bits, for example "3" gives "00000011" and
                // is cut to "0011".
                binaryString = binaryString.substring(binaryString.length() - 4);
                binaryStr.append(binaryString);
            }
        }
        while (binaryStr.length() < binarySize){
            binaryStr.insert(0, "0");
        }
        // Drops leading bits so the result is exactly binarySize long. For example, "0F" with size
        // 4 gives "00001111" and then "1111".
        binaryStr.delete(0,binaryStr.length() - binarySize);
        return binaryStr.toString();
    }

    //十进制转2进制
    public static String intToBinary(int numOld, int binarySize){
        StringBuilder binaryStr = new StringBuilder();
        //先转成二进制，不足位数在前面补0
        binaryStr.append(Integer.toBinaryString(numOld));
        // Only pads and never truncates, so a negative input keeps all 32 bits.
        while (binaryStr.length() < binarySize){
            binaryStr.insert(0,"0");
        }
        return binaryStr.toString();
    }

    public static int byteToInt(byte byteHigh,byte byteLow) {
        // For example, 0x01 and 0x02 give 256 + 2 = 258.
        return ((byteHigh & 0xFF) << 8) + (byteLow & 0xFF);
    }

}

/*
 * Keeps one shared record of the connected device's protocol generation and capabilities, created
 * lazily by getInstance under a class lock. DeviceTimeModel fills the flags and maxGrade from the
 * first timer reply, limitData fills the custom ranges, and the packet builders in other classes
 * read blueVersion to choose their layouts.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.Other.HexConver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceInfoModel {

    private static DeviceInfoModel instance;
    /**
     * Packet builders test this against 2 and 3.0; getTime treats any value other than 2 alike.
     */
    public double blueVersion = 3.0;
    public boolean hidVersion;//HID版本
    public boolean fan;//静音
    public boolean battery;//电池电量
    public boolean oil;//香薰液剩余量
    public boolean roundBattery;//电池电量（新版）
    public boolean manyAroma;//多个香薰
    public boolean custom;//自定义命令
    public int maxGrade;//最大档次
    public int customOnMin, customOnMax;
    public int customOffMin, customOffMax;
    public static String pairCode = "OK01";//配对码

    public static DeviceInfoModel getInstance(){
        if (instance==null){
            synchronized (DeviceInfoModel.class){
                if (instance==null) instance = new DeviceInfoModel();
            }
        }return instance;
    }

    public DeviceInfoModel(){

    }

    /**
     * Eight bytes: a header (2 for generation 2, else 0x21), the weekday counted from Sunday as 0,
     * then year, month, day, hour, minute and second as two-digit numbers cut from the
     * yyMMddHHmmss string.
     */
    public byte[] getTime(){
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        String time = format.format(new Date(System.currentTimeMillis()));
        return new byte[]{
            (byte)(blueVersion==2?2:0x21),
            (byte) (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1),
            (byte) Integer.parseInt(time.substring(0, 2)),
            (byte) Integer.parseInt(time.substring(2, 4)),
            (byte) Integer.parseInt(time.substring(4, 6)),
            (byte) Integer.parseInt(time.substring(6, 8)),
            (byte) Integer.parseInt(time.substring(8, 10)),
            (byte) Integer.parseInt(time.substring(10, 12))
        };
    }

    /**
     * Only two first bytes are handled and others change nothing; the 0x46 layout needs ten bytes,
     * grade at byte 1 and four two-byte values after it.
     */
    public void limitData(byte[] data){
        switch (data[0]){
            case 0x46:
                maxGrade = data[1];
                customOnMin = HexConver.byteToInt(data[2],data[3]);
                customOnMax = HexConver.byteToInt(data[4],data[5]);
                customOffMin = HexConver.byteToInt(data[6],data[7]);
                customOffMax = HexConver.byteToInt(data[8],data[9]);
                break;
            // As an unsigned byte this is 0x84; it carries no grade, so each pair starts one byte
            // earlier and maxGrade keeps its previous value.
            case -0x7c:
                customOnMin = HexConver.byteToInt(data[1],data[2]);
                customOnMax = HexConver.byteToInt(data[3],data[4]);
                customOffMin = HexConver.byteToInt(data[5],data[6]);
                customOffMax = HexConver.byteToInt(data[7],data[8]);
                break;
        }
    }
}

/*
 * Models one timer slot of the device: the constructor decodes one of two reply layouts, writeData
 * encodes it back in the layout for the current blueVersion, and the getters format it for
 * display. Decoding the second layout also drives a query chain, each slot reply requesting the
 * next through BluetoothManager, with slot 1 also filling DeviceInfoModel's flags and an OilModel.
 * updateWorkIndex then checks a list of slots against the clock and stores the active slot's index
 * in all of them.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import android.content.Context;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 设备定时数据
 */
public class DeviceTimeModel implements Serializable {

    public int index;//时间定时位置
    public boolean timeOnOff;//某个计时开关
    public int hourOn, minuteOn;//开时时间
    public int hourOff, minuteOff;//关时时间
    /**
     * Seven '0'/'1' characters, rightmost for Sunday and leftmost for Saturday, as getRepeatString
     * and updateWorkIndex both read it.
     */
    public String repeat;//重复天数位
    public int grade;//档次
    public boolean fan;//静音模式
    public boolean totalFan;
    public boolean totalFog;
    public int aroma;//香薰标识
    /**
     * Index of the slot running now, or 0 when none is; set on every slot by updateWorkIndex.
     */
    public int workIndex;//定时启动位置
    public boolean show;
    /**
     * Each is sent as two bytes, high then low.
     */
    public int customWork, customStop;//自定义命令时指定档次 work:工作档次 stop:待机档次
    public boolean customGrade;//是否使用自定义档次
    public OilModel oilModel;//精油量信息

    /**
     * An unrecognised first byte leaves repeat null, which writeData and the formatters need set.
     */
    public DeviceTimeModel(byte[] data){
        String result = HexConver.bytesToString(data);
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        switch (data[0]){
            case 0x4A://设备查询时间返回
                // Flag strings are read left to right in the same order writeData builds them:
                // totalFan then totalFog, and fan, timeOnOff, show.
                String totalFlags = HexConver.hexadecimalToBinary(result.substring(6,8),2);
                String stateFlags = HexConver.hexadecimalToBinary(result.substring(12,14),3);
                aroma = data[1];
                totalFan = totalFlags.charAt(0)=='1';
                totalFog = totalFlags.charAt(1)=='1';
                workIndex = data[4];
                index = data[5];
                fan = stateFlags.charAt(0)=='1';//静音状态
                timeOnOff = stateFlags.charAt(1)=='1';
                show = stateFlags.charAt(2)=='1';
                hourOn = data[7];
                minuteOn = data[8];
                hourOff = data[9];
                minuteOff = data[10];
                repeat = HexConver.hexadecimalToBinary(result.substring(22,24),7);
                customGrade = data[12]==1;
                grade = data[13];
                // Custom values need eighteen bytes; a fourteen-byte reply keeps them at zero.
                if (data.length>14){
                    customWork = HexConver.byteToInt(data[14],data[15]);
                    customStop = HexConver.byteToInt(data[16],data[17]);
                }break;
            // 0x83 unsigned. Byte 1 packs the on bit with a four-bit slot number, as generation
            // 2's writeData builds it.
            case -0x7d:
                String total = HexConver.hexadecimalToBinary(result.substring(2,4),5);
                String featureFlags = HexConver.hexadecimalToBinary(result.substring(18,20),6);
                aroma = 1;
                timeOnOff = total.charAt(0)=='1';
                index = Integer.parseInt(total.substring(1),2);
                hourOn = data[2];
                minuteOn = data[3];
                hourOff = data[4];
                minuteOff = data[5];
                repeat = HexConver.hexadecimalToBinary(result.substring(12,14),7);
                grade = data[7];
                // Grade 0 marks a custom grade, matching the 0 that writeData sends; show is false
                // only for an all-zero slot, the state deleteTime leaves.
                customGrade = grade == 0;
                show = hourOn != 0 || minuteOn != 0 || hourOff!= 0 || minuteOff != 0;
                if (data.length>15){
                    customWork = HexConver.byteToInt(data[15],data[16]);
                    customStop = HexConver.byteToInt(data[17],data[18]);
                }
                if (index == 1){//首条定时附带设备功能信息
                    model.maxGrade = data[8];
                    model.oil = featureFlags.charAt(4)=='1';//剩余量
                    model.battery = featureFlags.charAt(3)=='1';//电池电量
                    model.custom = featureFlags.charAt(2) == '1';
                    model.roundBattery = featureFlags.charAt(1)=='1';
                    oilModel = new OilModel();
                    oilModel.remainder = Integer.parseInt(result.substring(20, 24),16);
                    oilModel.total = Integer.parseInt(result.substring(24,28),16);
                    oilModel.battery = data[14];
                }
                // Slots below 5 ask for the next one, slot 5 ends the chain with a different code,
                // and higher slots send nothing.
                if (index<5){
                    BluetoothManager.getInstance().writeData(new byte[]{-125,(byte) (index +1)});
                }else if (index == 5){
                    BluetoothManager.getInstance().writeData(new byte[]{-0x7a});
                }
                break;
        }
    }

    /**
     * 下发定时
     */
    public void writeData() {
        // Generation 2 uses 15 bytes, 3.0 uses 14; both grow by four when the device allows custom
        // commands, and unset bytes stay zero.
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        if (model.blueVersion == 2) {
            // On bit plus four-bit index: slot 3 switched on gives "10011", sent as 19.
            String time = (timeOnOff?"1":"0") + HexConver.intToBinary(index,4);
            byte[] bytes;
            if (model.custom){//自定义命令
                bytes = new byte[19];
                // For customWork 300 the pair is 1 and 44.
                bytes[15] = (byte) (customWork/256);
                bytes[16] = (byte) (customWork%256);
                bytes[17] = (byte) (customStop/256);
                bytes[18] = (byte) (customStop%256);
            } else bytes = new byte[15];
            bytes[0] = 3;
            bytes[1] = (byte) Integer.parseInt(time,2);
            bytes[2] = (byte) hourOn;
            bytes[3] = (byte) minuteOn;
            bytes[4] = (byte) hourOff;
            bytes[5] = (byte) minuteOff;
            bytes[6] = (byte) Integer.parseInt(repeat,2);
            bytes[7] = (byte) (customGrade?0:grade);//档次
            BluetoothManager.getInstance().writeData(bytes);
        }else if (DeviceInfoModel.getInstance().blueVersion == 3.0){
            // Byte 4 stays zero and byte 2 is fixed at 2, as in writeTotalOnOff.
            String total = (totalFan?"1":"0") + (totalFog?"1":"0");
            String state = (fan?"1":"0") + (timeOnOff?"1":"0") + (show?"1":"0");
            byte[] bytes;
            if (model.custom){//自定义命令
                bytes = new byte[18];
                bytes[14] = (byte) (customWork/256);
                bytes[15] = (byte) (customWork%256);
                bytes[16] = (byte) (customStop/256);
                bytes[17] = (byte) (customStop%256);
            } else bytes = new byte[14];
            bytes[0] = 0X2A;
            bytes[1] = (byte) aroma;
            bytes[2] = 2;
            bytes[3] = (byte) Integer.parseInt(total,2);
            bytes[5] = (byte) index;
            bytes[6] = (byte) Integer.parseInt(state,2);
            bytes[7] = (byte) hourOn;
            bytes[8] = (byte) minuteOn;
            bytes[9] = (byte) hourOff;
            bytes[10] = (byte) minuteOff;
            bytes[11] = (byte) Integer.parseInt(repeat,2);
            bytes[12] = (byte) (customGrade?1:0);//是否使用自定义档次
            bytes[13] = (byte) grade;//档次
            BluetoothManager.getInstance().writeData(bytes);
        }
    }

    /**
     * 下发总开关
     */
    public void writeTotalOnOff(){
        // Uses the same code and header as the 3.0 timer write but only the two master flags, and
        // is sent whatever blueVersion is.
        String state = (totalFan?"1":"0")+(totalFog?"1":"0");
        byte[] bytes = new byte[5];
        bytes[0] = 42;
        bytes[1] = (byte) aroma;
        bytes[2] = 2;
        bytes[3] = (byte) Integer.parseInt(state,2);
        BluetoothManager.getInstance().writeData(bytes);
    }

    /**
     * 删除定时
     */
    public void deleteTime(){
        // Index, grade and aroma are kept, so writeData blanks the slot in place.
        timeOnOff = false;
        show = false;
        hourOn = 0;
        minuteOn = 0;
        hourOff = 0;
        minuteOff = 0;
        repeat = "0000000";
        writeData();
    }

    public String getTimeString(){
        // Twelve-hour form: hour 0 shows as 12 AM, 12 as 12 PM, 13 to 23 minus twelve. On 0:05 and
        // off 13:30 give "12:05 AM - 01:30 PM".
        DecimalFormat df = new DecimalFormat("00");
        StringBuilder builder = new StringBuilder();
        if (hourOn>12)
            builder.append(df.format(hourOn-12));
        else if (hourOn==0)
            builder.append(df.format(12));
        else
            builder.append(df.format(hourOn));
        builder.append(":").append(df.format(minuteOn));
        builder.append(this.hourOn<12?" AM":" PM")
                .append(" - ");
        if (hourOff>12){
            builder.append(df.format(hourOff-12));
        }else if (hourOff==0){
            builder.append(df.format(12));
        }else {
            builder.append(df.format(hourOff));
        }builder.append(":").append(df.format(minuteOff));
        builder.append(this.hourOff>=12?" PM":" AM");
        return builder.toString();
    }

    public String getRepeatString(Context context){
        StringBuilder builder = new StringBuilder();
        int textId[] = new int[]{R.string.sun,R.string.mon,R.string.tue,
                R.string.wed,R.string.thur,R.string.fri,R.string.sat};
        // Position i counts from the rightmost character, so "0000011" yields the Sunday then
        // Monday texts; a space follows every day printed except Saturday.
        for (int i = 0; i < repeat.length() ;  i++){
            if (repeat.charAt(repeat.length()-1-i)=='1'){
                builder.append(context.getText(textId[i]));
                if (i<repeat.length()-1)
                    builder.append(" ");
            }
        }return builder.toString();
    }

    public static void updateWorkIndex(List<DeviceTimeModel> modelList){
        // Zero means no slot is running; the first slot in list order that matches wins.
        int index = 0;//未定时状态
        DecimalFormat df = new DecimalFormat("00");
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
        int current = Integer.parseInt(sdf.format(new Date(System.currentTimeMillis())));

        for (DeviceTimeModel model:modelList){
            // Skips slots with fog or the timer off, or not set for today; day 0 is Sunday, read
            // from the rightmost repeat character.
            if (!model.totalFog||!model.timeOnOff||model.repeat.charAt(model.repeat.length()-day-1)!='1')
                continue;
            StringBuilder bOn = new StringBuilder();
            // Times become HHmm numbers; 8:05 gives "805", matching the parsed current time 0805.
            bOn.append(model.hourOn).append(df.format(model.minuteOn));
            StringBuilder bOff = new StringBuilder();
            bOff.append(model.hourOff).append(df.format(model.minuteOff));
            // A same-day window counts as active when on <= current <= off, both ends included.
            if (Integer.parseInt(bOn.toString())<Integer.parseInt(bOff.toString())){
                if (current < Integer.parseInt(bOn.toString()) ||
                        current > Integer.parseInt(bOff.toString()))
                    continue;
                index = model.index;
            }else {
                // When on is not before off the window wraps midnight: on 2200 and off 600 are
                // active at 2330. Equal times never skip, so such a slot counts all day.
                if (current > Integer.parseInt(bOff.toString()) &&
                        current < Integer.parseInt(bOn.toString())){
                    continue;
                }index = model.index;
            }break;
        }
        // Each slot gets the same result, including 0 when nothing matched.
        for (DeviceTimeModel model:modelList){
            model.workIndex = index;
        }
    }

}

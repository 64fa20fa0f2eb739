/*
 * Decodes name and label packets from the device, chosen by their first byte, and builds the
 * outgoing packets that rename it. Labels can arrive over several packets that addLabelData joins
 * into one buffer, and some inputs answer the device at once through BluetoothManager. The write
 * builders compare against the cached name or label, update the cache before returning bytes, and
 * pick a layout from DeviceInfoModel's blueVersion.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import android.content.Context;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceNameModel {

    private static final String TAG = "Scent";
    public String label;//蓝牙名称
    public String name;//显示名称
    private byte[] labelByte;
    private int index;//标签接收到位置

    /**
     * Null or one-byte input leaves every field unset, as does an unknown first byte.
     */
    public DeviceNameModel(byte[] data) {
        if (data == null || data.length < 2)
            return;
        switch (data[0]){
            case 0x42:
                setName(new String(Arrays.copyOfRange(data, 1,data.length), StandardCharsets.UTF_8));
                break;
            case 0x43://发送中无长度
                label = new String(Arrays.copyOfRange(data,1,data.length),StandardCharsets.UTF_8);
                break;
            case -123:
                addLabelData(data);
                break;
            // The name starts at byte 2 here; afterwards the single byte -123 is written, the same
            // code this constructor passes to addLabelData.
            case -127:
                setName(new String(Arrays.copyOfRange(data, 2,data.length),StandardCharsets.UTF_8));
                BluetoothManager.getInstance().writeData(new byte[]{-123});
                break;
        }
    }

    /**
     * Collects a label sent in pieces: byte 1 is a header and bytes from 2 on are payload,
     * appended where the previous call stopped.
     */
    public void addLabelData(byte[] data){
        int remaining = 0;//剩余
        if (data!= null && data.length>=3){
            String string = HexConver.bytesToString(data);
            // The header mirrors the one built in getWriteLabelData: the top bit marks the first
            // packet and the low seven bits, kept here, give a length.
            String binary = HexConver.hexadecimalToBinary(string.substring(2, 4),8);
            remaining = Integer.parseInt(binary.substring(1,8),2);
            // The buffer is sized once from the first packet's count and only filled later, so
            // labelByte and index must stay on the same instance across calls; surplus bytes are
            // dropped.
            if (labelByte==null)
                labelByte = new byte[remaining];
            for (int i = 2 ; i < data.length && index < labelByte.length ; i++)
                labelByte[index++] = data[i];
            label = new String(labelByte,StandardCharsets.UTF_8);

        }else {
            label = "";
        }
        // Null or short input leaves remaining at 0, so it is acknowledged as well.
        if (remaining<=16){//表明传输完成
            BluetoothManager.getInstance().writeData(new byte[]{-125,0x01});//下发成功
        }
    }

    /**
     * Returns an empty list when the label is unchanged, over 127 UTF-8 bytes (the limit of a
     * seven-bit length), or blueVersion is neither 2 nor 3.0.
     */
    public List<byte[]> getWriteLabelData(String data, Context context){
        List<byte[]> dataList = new ArrayList<>();
        if (!data.equals(label)){
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            if (bytes.length<=0x7f){//最大能储存长度
                label = data;
                if (DeviceInfoModel.getInstance().blueVersion == 2){
                    String remaining;//剩余长度
                    byte[] bytes1;
                    // Generation 2 splits into 16-byte chunks. A 20-byte label gives an 18-byte
                    // packet with header "1" + 0010100 (0x94), then a 6-byte packet with header
                    // "0" + 0000100 for the last 4 bytes.
                    for (int i = 0; i < bytes.length / 16; i++) {
                        bytes1 = new byte[18];
                        remaining = i==0?"1"+HexConver.intToBinary(bytes.length,7):
                                "0"+HexConver.intToBinary(bytes.length-i*16,7);
                        bytes1[0] = 5;
                        bytes1[1] = (byte) Integer.parseInt(remaining,2);//剩余长度，头包时标准长度
                        System.arraycopy(bytes, i * 16, bytes1, 2, 16);
                        dataList.add(bytes1);
                    }
                    if (bytes.length % 16>0){
                        bytes1 = new byte[bytes.length%16+2];
                        remaining = bytes.length>16?"0"+HexConver.intToBinary(bytes.length%16,7):
                                "1"+HexConver.intToBinary(bytes.length,7);
                        bytes1[0] = 5;
                        bytes1[1] = (byte) Integer.parseInt(remaining,2);//剩余长度，头包时标准长度
                        System.arraycopy(bytes, bytes.length/16*16, bytes1, 2, bytes.length%16);
                        dataList.add(bytes1);
                    }
                    // No chunk is produced for an empty label, so a lone first-packet header with
                    // length zero is sent.
                    if (bytes.length==0){//空名字
                        bytes = new byte[]{5,(byte) 0x80};
                        dataList.add(bytes);
                    }

                }else if (DeviceInfoModel.getInstance().blueVersion == 3.0){
                    byte[] bytes1 = new byte[bytes.length+1];
                    bytes1[0]= 0x23;
                    System.arraycopy(bytes,0,bytes1,1,bytes.length);
                    dataList.add(bytes1);
                }
            }else {
                Toast.makeText(context,R.string.tooLong,Toast.LENGTH_LONG).show();
            }
        }return dataList;
    }

    /**
     * Returns null when the name is unchanged, over 16 UTF-8 bytes, or blueVersion matches neither
     * layout; generation 2 adds a length byte after the code, 3.0 does not.
     */
    public byte[] getWriteNameData(String name,Context context){
        if (!name.equals(this.name)){
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            if (bytes.length <= 16){//最大能存储数据
                this.name = name;
                if (DeviceInfoModel.getInstance().blueVersion == 2){
                    byte[] bytes1 = new byte[bytes.length+2];
                    bytes1[0] = 1;
                    bytes1[1] = (byte) bytes.length;
                    for (int i = 0 ; i < bytes.length ; i++)
                        bytes1[i+2] = bytes[i];
                    return bytes1;
                }else if (DeviceInfoModel.getInstance().blueVersion == 3.0){
                    byte[] bytes1 = new byte[bytes.length+1];
                    bytes1[0] = 0x22;
                    System.arraycopy(bytes,0,bytes1,1,bytes.length);
                    return bytes1;
                }
            }else {
                Toast.makeText(context,R.string.longer16,Toast.LENGTH_LONG).show();
            }
        }return null;
    }

    /**
     * Strips the same prefixes as DeviceModel, then maps known model prefixes to one display name.
     * Order counts: the bare prefix tested after the " BT" form of the same text only catches
     * names without that suffix.
     */
    public void setName(String name){
        if (name.startsWith("SA_") || name.startsWith("SE_")){
            name = name.substring(3);
        }
        if (name.startsWith("A1") || name.startsWith("AT-600")
                || name.startsWith("AT600") || name.startsWith("SB-600 BT")){
            this.name = "AT600";
        }else if (name.startsWith("SE8150B") || name.startsWith("SE8150D") ||
                name.startsWith("AroMini BT") || name.startsWith("8150D")){
            this.name = "AroMini BT";
        }else if (name.startsWith("AroMini")){
            this.name = "AroMini";
        }else if (name.startsWith("SB-1500") || name.startsWith("SE005")){
            this.name = "SB-1500";
        }else if (name.startsWith("SB-400 BT") || name.startsWith("AE103")){
            this.name = "SB-400 BT";
        }else if (name.startsWith("A313")){
            this.name = "A313";
        }else if (name.startsWith("Air Stream")){
            this.name = "Air Stream";
        }else if (name.startsWith("AromaPro")){
            this.name = "AromaPro";
        }else this.name = name;
    }
}

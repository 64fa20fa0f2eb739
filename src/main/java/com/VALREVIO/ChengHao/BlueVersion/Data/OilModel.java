package com.VALREVIO.ChengHao.BlueVersion.Data;

import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class OilModel implements Serializable {

    public String name;//精油名称
    public int remainder;//剩余量
    public int total;//总量
    public int battery;//电量

    public void updateOilRemainder(byte[] data){
        if (data[0]==(byte)0x8d){
            String result = HexConver.bytesToString(data);
            battery = data[3];
            remainder = Integer.parseInt(result.substring(2,6),16);
        }
    }

    public static void initOilAmount(byte[] bytes,List<OilModel> modelList){
        switch (bytes[0]){
            case 0x4b://查询所有精油剩余量
                String oilAmount = HexConver.bytesToString(bytes);
                int index = 0;
                for (int i = 4; i < oilAmount.length(); i+=8){
                    OilModel oilModel;
                    index++;
                    if (modelList.size()<index){
                        oilModel = new OilModel();
                        modelList.add(oilModel);
                    }else oilModel = modelList.get(index-1);
                    oilModel.battery = bytes[1];
                    oilModel.total = Integer.parseInt(oilAmount.substring(i,i+4),16);
                    oilModel.remainder = Integer.parseInt(oilAmount.substring(i+4,i+8),16);
                }break;
            case 0x48://3.0香薰液名称
                int length = 1;
                index = 0;
                while (length<bytes.length){
                    index++;
                    OilModel oilModel;
                    if (modelList.size()<index){
                        oilModel = new OilModel();
                        modelList.add(oilModel);
                    }else {
                        oilModel = modelList.get(index-1);
                    }
                    if ((length+16)<=bytes.length){
                        byte[] nameData = new byte[16];
                        System.arraycopy(bytes,length,nameData,0,16);
                        oilModel.name = new String(nameData, StandardCharsets.UTF_8);
                        for (int i = 0; i <oilModel.name.length(); i++) {
                            char c = oilModel.name.charAt(i);
                            if (c == '\u0000') {
                                oilModel.name = oilModel.name.replace(String.valueOf(c),"");
                                break;
                            }
                        }
                    }else {
                        Log.d("Scent", "长度不够"+(length+16)+"  "+bytes.length);
                    }
                    length+=16;
                }break;
        }
    }

    public static void writeOilAmount(List<OilModel> modelList){
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        if (infoModel.blueVersion == 2){
            OilModel oilModel = modelList.get(0);
            byte[] remainder = new byte[4];
            remainder[0] = 13;
            remainder[1] = (byte) (oilModel.remainder/256);
            remainder[2] = (byte) (oilModel.remainder%256);
            remainder[3] = (byte) oilModel.battery;
            BluetoothManager.getInstance().writeData(remainder);
        }else if (DeviceInfoModel.getInstance().blueVersion == 3.0){
            byte[] remainder = new byte[modelList.size()*4+2];
            remainder[0] = 0x2b;
            remainder[1] = (byte) modelList.get(0).battery;
            for (int i=0;i<modelList.size();i++){
                OilModel oilModel = modelList.get(i);
                byte[] temp = new byte[4];
                temp[0] = (byte) (oilModel.total/256);
                temp[1] = (byte) (oilModel.total%256);
                temp[2] = (byte) (oilModel.remainder/256);
                temp[3] = (byte) (oilModel.remainder%256);
                System.arraycopy(temp,0,remainder,i*4+2,4);
            }
            BluetoothManager.getInstance().writeData(remainder);
        }
    }

    public static void writeOilName(List<OilModel> oilModelList){
        byte[] bytes = new byte[oilModelList.size()*16+1];
        bytes[0] = 0x28;
        for (int i= 0 ; i < oilModelList.size() ; i++){
            OilModel oilModel = oilModelList.get(i);
            byte[] nameData = oilModel.name.getBytes(
                    StandardCharsets.UTF_8);
            System.arraycopy(nameData,0,bytes,i*16+1,Math.min(nameData.length,16));
        }BluetoothManager.getInstance().writeData(bytes);
    }

}

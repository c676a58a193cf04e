/*
 * Reads transaction results from the EMV kernel through SDKInstance.mEmvCore, which must be
 * initialised first. Each reader fills a fixed byte buffer and a one-element length array, trims
 * the buffer to that length, then turns it into hex or parsed fields. getOutCome unpacks the
 * outcome TLV into OutComeData, getTagValue and getTagList return hex strings, and getTrackMessage
 * gathers the PAN, sequence number, tracks and expiry. Card data passes through mask before it is
 * logged.
 */
package com.ixritec.emvprocess;

import android.os.RemoteException;
import android.text.TextUtils;

import com.ixritec.emvprocess.bean.OutComeData;
import com.ixritec.emvprocess.bean.TrackMessage;
import com.ixritec.emvprocess.tlv.TlvUtil;
import com.ixritec.emvprocess.utils.ByteUtil;
import com.ixritec.emvprocess.utils.StringUtil;

import java.util.Arrays;
import java.util.Map;

import jalrarix.sdk4.libbasebinder.HEX;

public class TransResult {
    public static final int PATH_PBOC = 0; //PBOC实例
    public static final int PATH_QPBOC = 1;//QPBOC实例
    public static final int PATH_MSD = 2;  //MSD实例
    public static final int PATH_ECash = 3;
    public static final int PATH_MAG = 5;  //磁条卡实例
    public static final int PATH_CHIP = 6; //CHIP卡实例
    static final String TAG = "TransResult";

    /**
     * Returns null if the kernel call throws or the outcome holds no TLV tags. Otherwise only
     * DF8129, DF8115 and DF8116 are copied out, along with the full hex string. The log line runs
     * in every case and may show an empty string after a failure.
     */
    public static OutComeData getOutCome() {
        String outComeTLLVStr = "";
        OutComeData outComeData = null;
        try {
            byte[] outCome = new byte[512];
            int[] outComeLen = new int[1];
            SDKInstance.mEmvCore.getOutCome(outCome, outComeLen);

            // The 512-byte buffer is only partly filled, and without this cut its trailing zero
            // bytes would be passed to the TLV parser and into the hex string.
            outCome = Arrays.copyOfRange(outCome, 0, outComeLen[0]);
            outComeTLLVStr = ByteUtil.bytes2HexString(outCome);

            Map<String, String> resultMap_outcome = TlvUtil.unPack(outCome);

            if (resultMap_outcome.size() > 0) {
                outComeData = new OutComeData();
                outComeData.setDF8129_Value(resultMap_outcome.get("DF8129"));
                outComeData.setDF8115_Value(resultMap_outcome.get("DF8115"));
                outComeData.setDF8116_Value(resultMap_outcome.get("DF8116"));
                outComeData.setOutComeTLVStr(outComeTLLVStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("TransResult->getOutCome =" + outComeTLLVStr);
        return outComeData;
    }

    /**
     * On RemoteException the empty string is returned, the same as for a tag the kernel reports
     * with zero length, so callers cannot tell the two cases apart.
     */
    public static String getTagValue(int tag) {
        String value = "";
        try {
            byte[] tagbyte = new byte[512];
            int[] tagLen = new int[1];
            SDKInstance.mEmvCore.getTLV(tag, tagbyte, tagLen);
            value = ByteUtil.bytes2HexString(Arrays.copyOf(tagbyte, tagLen[0]));
            Logger.log("TransResult->getTagValue [" + StringUtil.intToHexString(tag) + "] +=" + mask(value));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取TagList
     * @return
     */
    public static String getTagList(){
        // Up to 1024 bytes are read, and a reported length of zero returns the empty string at
        // once.
        byte[] tagListByte = new byte[1024];
        int[] tagListLen = new int[1];
        String tagList = "";
        try {
            SDKInstance.mEmvCore.getCoreTLVMessage(tagListByte, tagListLen);

            if (tagListLen[0] == 0) {
                return tagList;
            }
            Logger.log("tagList raw data len:" + tagListLen[0]);
            // The first four bytes of the kernel message are dropped before hex conversion. For
            // example, a reported length of 20 leaves 16 bytes, which is 32 hex characters.
            tagListByte = Arrays.copyOfRange(tagListByte, 4, tagListLen[0]);
            tagList = ByteUtil.bytes2HexString(tagListByte);
            Logger.log("tagList data len:" + tagListByte.length);
            Logger.log("TransResult-->getTagList = " + mask(tagList));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tagList;
    }
    /**
     * Returns null if any kernel call throws RemoteException, never a half-filled TrackMessage.
     */
    private static TrackMessage getTrackMessage(){
        Logger.log("getTrackMessage", "GET emv transaction mess");
        byte[] tagbyte = new byte[100];
        int[] tagLen = new int[1];
        TrackMessage trackMessage=new TrackMessage();
        try {
            //5A-PAN
            SDKInstance.mEmvCore.getTLV(90, tagbyte, tagLen);  //90 cardno  87 2 磁道2
            // Tag 90 is 0x5A. Every F is removed, not just the trailing pad, e.g. 476173900101011F
            // becomes 476173900101011.
            String cardNo = ByteUtil.bytes2HexString(Arrays.copyOf(tagbyte, tagLen[0]));
            if (cardNo.endsWith("F")) {
                cardNo = cardNo.replace("F", "");
            }

            Logger.loge("card no", mask(cardNo));

            //PAN Sequence Number
            //卡片序列号
            byte[] tagbyte24372 = new byte[100];
            int[] tagLen24372 = new int[1];
            // 24372 is 0x5F34. The BCD byte is read as decimal, so 0x01 gives "1" and 0x10
            // gives "10". With no tag, the value stays null.
            SDKInstance.mEmvCore.getTLV(24372, tagbyte24372, tagLen24372);
            String cardSN = null;
            if (tagLen24372[0] != 0) {
                cardSN = String.valueOf(((tagbyte24372[0] >> 4) & 0x0F) * 10 + (tagbyte24372[0] & 0x0F));
            }


            String tagTLV57="";
            String track2=null;
            String track1=null;

            int trackFlag = SDKInstance.mEmvCore.getPath();
            Logger.log(TAG,"path=" +  trackFlag);
            // Path 5 is PATH_MAG, and its tracks are fetched with getMagTrackData_MC. Any other
            // path reads tag 87 (0x57), uses it as track 2 and leaves track 1 null.
            if (trackFlag == 5) {
                byte[] trackDatas = new byte[100];
                int[] trackLens = new int[1];
                int trackret_mc2 = SDKInstance.mEmvCore.getMagTrackData_MC(2, trackDatas, trackLens);

                // If track 2 fails, track2 stays null and the PAN fallback is skipped.
                if (0 == trackret_mc2) {
                    Logger.log(TAG, "GetDataRecord:\u00a0track\u00a02\u00a0:" +  trackLens[0]);
                    track2 = ByteUtil.fromBytes(Arrays.copyOf(trackDatas, trackLens[0]));
                    Logger.log("getEMVTransInfo", "track info: tagTLV57==" + mask(track2));
                    if (TextUtils.isEmpty(cardNo)) {
                        // The PAN falls back to the text before the first D separator, e.g.
                        // 4111111111111111D2512 gives 4111111111111111.
                        cardNo = track2.split("D")[0];
                    }
                    //按照规则对数据进行处理
                    int index = track2.indexOf("F");
                    if (index >= 0) {
                        track2 = track2.substring(0, index);
                    }

                } else {
                    Logger.loge(TAG, "getMagTrackData_MC error result = " + trackret_mc2);
                }

                // The same buffer and length array are reused, and this call overwrites trackLens.
                int trackret_mc1 = SDKInstance.mEmvCore.getMagTrackData_MC(1, trackDatas, trackLens);
                if (0 == trackret_mc1) {
                    Logger.log(TAG, "GetDataRecord:\u00a0track\u00a01\u00a0:" + trackLens[0]);
                    track1 = ByteUtil.fromBytes(Arrays.copyOf(trackDatas, trackLens[0]));

                    //按照规则对数据进行处理
                    int index = track1.indexOf("F");
                    if (index >= 0) {
                        track1 = track1.substring(0, index);
                    }

                } else {
                    Logger.loge(TAG, "getMagTrackData_MC error result = " + trackret_mc1);
                }

            } else {

                //57
                SDKInstance.mEmvCore.getTLV(87, tagbyte, tagLen);
                tagTLV57 = ByteUtil.bytes2HexString(Arrays.copyOf(tagbyte, tagLen[0]));
                Logger.loge("mag tagTLV57", mask(tagTLV57));

                if (TextUtils.isEmpty(cardNo)) {
                    cardNo = tagTLV57.split("D")[0];
                }
                Logger.log(TAG, "getEMVTransInfo: cardNo" + mask(cardNo));

                // Only the text before the first F is kept, which cuts off padding, e.g.
                // 4111D2512101F gives 4111D2512101.
                int index = tagTLV57.indexOf("F");
                if (index >= 0) {
                    tagTLV57 = tagTLV57.substring(0, index);
                }
                track2 = tagTLV57;


            }

            //5F24
            byte[] tagbyte24356 = new byte[100];
            int[] tagLen24356 = new int[1];
            // 24356 is 0x5F24. Only the first four hex digits are kept, e.g. bytes 25 12 31 give
            // 251231 and then 2512.
            SDKInstance.mEmvCore.getTLV(24356, tagbyte24356, tagLen24356);
            String cardExpireDate = null;
            if (tagLen24356[0] != 0) {
                cardExpireDate = HEX.bytesToHex(Arrays.copyOf(tagbyte24356, tagLen24356[0]));
                cardExpireDate = cardExpireDate.substring(0, 4);
                Logger.loge("expire date", cardExpireDate);
            }

            trackMessage.setPAN(cardNo);
            trackMessage.setCardSn(cardSN);
            trackMessage.setTrack1(track1);
            trackMessage.setTrack2(track2);
            trackMessage.setCardExpireDate(cardExpireDate);

        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return  trackMessage;
    }

    /**
     * Keeps the last min(4, length/4) characters, replaces the rest with * and preserves the
     * length. A 16-character PAN keeps 4, a 7-character value keeps 1, and anything under 4
     * characters is fully starred. Null passes through as null.
     */
    private static String mask(String value) {
        if (value == null) {
            return null;
        }
        int keep = Math.min(4, value.length() / 4);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(value.substring(value.length() - keep));
        return sb.toString();
    }


}

package com.ixritec.emvprocess.tlv;

import com.ixritec.emvprocess.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV as EMV uses it: tags of one or more bytes (low five bits 11111 of the first byte, bit 8
 * of later bytes, mean another tag byte follows), lengths short (below 0x80) or 81/82 followed by
 * one or two length bytes. Tags and values are upper-case hex text.
 */
public class TlvUtil {

    /** One TLV for a tag given as an int (0x9F02 is tag 9F02) and a value given as hex text. */
    public static byte[] pack(int tag, String hexValue) {
        return tlv(ByteUtil.ascii2Bcd(Integer.toHexString(tag)), ByteUtil.hexString2Bytes(hexValue));
    }

    /**
     * The TLVs in the data by tag. A constructed tag (bit 6 of its first byte set, such as 70 or
     * DF70) is kept whole, and the TLVs inside it are added as well. Data that runs past its end
     * throws IOException.
     */
    public static Map<String, String> unPack(byte[] data) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        unPack(data, 0, data.length, map);
        return map;
    }

    /** The entries, each as a TLV, one after another in the map's order. */
    public static byte[] formtlvPackage(HashMap<String, byte[]> values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> entry : values.entrySet()) {
            byte[] tlv = tlv(ByteUtil.hexString2Bytes(entry.getKey()), entry.getValue());
            out.write(tlv, 0, tlv.length);
        }
        return out.toByteArray();
    }

    private static byte[] tlv(byte[] tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag, 0, tag.length);
        int length = value.length;
        if (length > 0xFF) {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length & 0xFF);
        } else if (length > 0x7F) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(length);
        }
        out.write(value, 0, length);
        return out.toByteArray();
    }

    private static void unPack(byte[] data, int offset, int end, Map<String, String> map) throws IOException {
        while (offset < end) {
            // 00 and FF are padding between TLVs
            if (data[offset] == 0x00 || data[offset] == (byte) 0xFF) {
                offset++;
                continue;
            }
            int tagStart = offset;
            if ((data[offset++] & 0x1F) == 0x1F) {
                while (offset < end && (data[offset] & 0x80) != 0) {
                    offset++;
                }
                offset++;
            }
            if (offset >= end) {
                throw new IOException("TLV runs past its end at " + tagStart);
            }
            int tagEnd = offset;
            int length = data[offset++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                if (count > 2 || offset + count > end) {
                    throw new IOException("TLV runs past its end at " + tagStart);
                }
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[offset++] & 0xFF);
                }
            }
            if (offset + length > end) {
                throw new IOException("TLV runs past its end at " + tagStart);
            }
            byte[] tag = Arrays.copyOfRange(data, tagStart, tagEnd);
            byte[] value = Arrays.copyOfRange(data, offset, offset + length);
            map.put(ByteUtil.bytes2HexString(tag), ByteUtil.bytes2HexString(value));
            if ((tag[0] & 0x20) != 0) {
                unPack(data, offset, offset + length, map);
            }
            offset += length;
        }
    }
}

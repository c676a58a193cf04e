/*
 * Implements the reader driver by binding an anonymous HalInterface whose methods each turn one
 * operation into a command frame sent through BluetoothUtil. A method builds a small payload and
 * passes it, with a command byte and a sub-byte, to bluetoothSend. It then decodes the reply
 * frame, reading a big-endian payload length at bytes 2-3 and the payload from byte 4.
 * bluetoothSend adds the 0x10 0x02 header, the length, an XOR check byte and the 0x10 0x03
 * trailer, connects on demand, and retries once after dropping a failed socket. The constructor
 * binds the interface and then calls initializeDriver, which stores the context that bluetoothSend
 * needs.
 */
package com.nordador.d130library;

import android.content.Context;
import android.nfc.Tag;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;

import java.io.IOException;
import java.util.Locale;

public class d130Driver extends OrganicDriver {

    public d130Driver(Context context) throws Exception {

        support_bca_extended = true;

        bindHAL(new HalInterface() {
            // Holds the context given to initializeDriver; bluetoothSend passes it to every
            // BluetoothUtil call, so it must be set before any command is sent.
            private Context saveContext;

            @Override
            public void initializeDriver(Context context) {
                saveContext = context;
            }

            // Frames and sends one command and leaves the reply frame in response[0]. The layout
            // is 0x10 0x02, p1, p2, a two-byte payload length, the payload, a check byte, then
            // 0x10 0x03, which is why the buffer is the payload length plus 9. For example,
            // storageReadInfo sends 10 02 10 00 00 00 10 10 03, where the check byte 0x10 is the
            // XOR of 10 00 00 00.
            void bluetoothSend(byte p1, byte p2, byte[] send,byte[][] response){
                byte[] sendMsg = new byte[9];

                if(send!=null)
                    sendMsg = new byte[send.length+9];

                // Cleared first, so a call that never reaches exchangeData leaves null, which the
                // callers test for.
                response[0] = null;
                int n=0;
                byte lrc = 0x00;
                sendMsg[n++] = 0x10;
                sendMsg[n++] = 0x02;
                sendMsg[n++] = p1;
                sendMsg[n++] = p2;

                if(send!=null) {
                    // The payload length is written high byte first; a 300-byte payload gives 0x01
                    // 0x2C.
                    sendMsg[n++] = (byte) (send.length >> 8);
                    sendMsg[n++] = (byte) (send.length & 0xFF);
                    if (send.length > 0) {
                        System.arraycopy(send, 0, sendMsg, n, send.length);
                        n += send.length;
                    }
                }
                else{
                    sendMsg[n++] = 0x00;
                    sendMsg[n++] = 0x00;
                }
                // The XOR starts at index 2, so it covers p1, p2, the length bytes and the payload
                // but not the 0x10 0x02 header.
                for (int i=2; i<n; i++)
                    lrc ^= sendMsg[i];
                sendMsg[n++] = lrc;
                sendMsg[n++] = 0x10;
                sendMsg[n++] = 0x03;

                if(BluetoothUtil.connectBlueTooth(saveContext)) {
                    try {
                        BluetoothUtil.exchangeData(sendMsg,response);
                        // Returning after the first successful exchange means the retry below runs
                        // only after a failed connect or an IOException.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Dropping the socket after an IOException lets the next connectBlueTooth
                        // open a fresh connection instead of reusing the broken one.
                        BluetoothUtil.disconnectBlueTooth(saveContext);
                    }
                }

                // retry once after reconnecting
                if(BluetoothUtil.connectBlueTooth(saveContext))
                    try {
                        // A second failure is only printed; no further attempt follows.
                        BluetoothUtil.exchangeData(sendMsg,response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

            }
            @Override
            public boolean storageExists() {
               // Answers true without contacting the reader.
               return true;
            }

            @Override
            public boolean storageReadInfo(int[] maxOfBlock, int[] sizeOfBlock, int[] offset) {
                boolean value = true;
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x10,(byte)0x0,null,response);
                if(response[0]==null)
                    return false;
                // The length is big-endian at bytes 2-3, but the fields after it are low byte
                // first, so bytes 4=0x00 and 5=0x02 give an offset of 0x0200 = 512.
                int length = (response[0][2]&0xFF)<<8|(response[0][3]&0xFF);

                // Fields are decoded only when the payload is longer than four bytes; otherwise
                // the output arrays are left untouched and false is returned.
                if(length>0 && length>4){
                    offset[0]=((response[0][5]&0xFF)<<8)|(response[0][4]&0xFF);
                    maxOfBlock[0]=((response[0][7]&0xFF)<<8)|(response[0][6]&0xFF);
                    sizeOfBlock[0]=((response[0][9]&0xFF)<<8)|(response[0][8]&0xFF);

                }else
                    value = false;

                return value;
            }

            @Override
            public boolean storageReadBlockInfo(int index, int[] blockOffset, int[] blockCount) {
                boolean value = true;
                byte[][] response=new byte[][]{null};

                // The block index goes low byte first, matching the little-endian fields in the
                // replies; index 258 is sent as 0x02 0x01.
                bluetoothSend((byte)0x11,(byte)0x0,new byte[] {(byte) index, (byte) (index >>8)},response);
                if(response[0]==null)
                    return false;
                int length = (response[0][2]&0xFF)<<8|(response[0][3]&0xFF);

                if(length>0 && length>4) {
                    // The block offset comes from payload bytes 0-1 and the block count from bytes
                    // 2-3, each low byte first.
                    blockOffset[0] = ((response[0][5] & 0xFF) << 8) | (response[0][4] & 0xFF);
                    blockCount[0] = ((response[0][7] & 0xFF) << 8) | (response[0][6] & 0xFF);//number of block
                }
                else
                    value = false;


                return value;
            }

            @Override
            public boolean storageReadBlock(int index, byte[] bytes) {
                boolean value = true;
                byte[][] response=new byte[][]{null};

                bluetoothSend((byte)0x12,(byte)0x0,new byte[] {(byte) index, (byte) (index >>8)},response);
                if(response[0]==null)
                    return false;
                int length = (response[0][2]&0xFF)<<8|(response[0][3]&0xFF);

                if(length>0 && length>4){
                    // Copies bytes.length bytes starting at the payload, so the size of the
                    // caller's array sets how much of the block is taken.
                    System.arraycopy(response[0], 4, bytes, 0, bytes.length);
                }else
                    value = false;

                return value;
            }

            @Override
            public boolean storageWriteBlock(int index, byte[] bytes) {
                byte[][] response=new byte[][]{null};

                // The payload is the little-endian index, the little-endian data length, then the
                // data; writing 16 bytes to block 1 sends 01 00 10 00 followed by the data.
                byte[] data = new byte[4+bytes.length];
                data[0] = (byte) index;
                data[1] = (byte) (index >>8);
                data[2] = (byte) bytes.length;
                data[3] = (byte) (bytes.length >>8);

                System.arraycopy(bytes, 0, data, 4, bytes.length);

                bluetoothSend((byte)0x13,(byte)0x0,data,response);

                if(response[0]==null)
                    return false;
                int length = (response[0][2]&0xFF)<<8|(response[0][3]&0xFF);

                // Success needs a reply payload longer than four bytes; its contents are not read.
                if(length>0 && length>4){

                }else
                    return false;

                return true;
            }

            @Override
            public boolean storageEraseBlock(int index) {
                return false;
            }

            @Override
            public String deviceSN() {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x0F,(byte)0x0,null,response);

                // Converts the whole received frame, header and trailer included, using the
                // platform default charset, and returns the text "null" when no frame arrived.
                return response[0]!=null ? new String(response[0]) : "null";
            }

            @Override
            public boolean samExists(int slot) {
                byte[][] response=new byte[][]{null};

                // Unlike the power and APDU calls, the slot number goes out as p2 without mapping,
                // and the reader counts as present when the reply carries any payload bytes.
                bluetoothSend((byte)0x02,(byte)slot,null,response);

                if(response[0]==null)
                    return false;

                return ((response[0][2]&0xFF)<<8 | (response[0][3])&0xFF)>0 ? true : false;
            }

            @Override
            public byte[] samPowerOn(int slot) {
                byte[][] response=new byte[][]{null};
                byte[] value;

                byte samSlot;
                // Slots 1-3 map to sub-bytes 0x03-0x05, and every other value, including 0, maps
                // to 0x02; samPowerOff and samSendApdu use the same mapping.
                switch(slot)
                {
                    case 1:	samSlot = 0x03;	break;
                    case 2:	samSlot = 0x04;	break;
                    case 3:	samSlot = 0x05;	break;
                    default: samSlot = 0x02;	break;
                }
                bluetoothSend((byte)0x01,samSlot,null,response);

                // The two bytes {-1, -2} are returned when no reply arrived, as in samSendApdu,
                // clDetect and clSendApdu.
                if(response[0]==null)
                    value = new byte[]{-1,-2};
                else{
                    // responseLength clamps the declared length to the bytes actually received, so
                    // the copy from offset 4 stays inside the frame.
                    int length = responseLength(response[0]);
                    value = new byte[length];
                    System.arraycopy(response[0], 4, value, 0, length);
                }
                return value;
            }

            @Override
            public void samPowerOff(int slot) {
                byte[][] response=new byte[][]{null};
                byte samSlot;
                switch(slot)
                {
                    case 1:	samSlot = 0x03;	break;
                    case 2:	samSlot = 0x04;	break;
                    case 3:	samSlot = 0x05;	break;
                    default: samSlot = 0x02;	break;
                }
                bluetoothSend((byte)0x03,samSlot,null,response);
            }

            @Override
            public byte[] samSendApdu(int slot, byte[] apdu) {
                byte[][] response=new byte[][]{null};
                byte[] value=null;

                byte samSlot;
                switch(slot)
                {
                    case 1:	samSlot = 0x03;	break;
                    case 2:	samSlot = 0x04;	break;
                    case 3:	samSlot = 0x05;	break;
                    default: samSlot = 0x02;	break;
                }
                bluetoothSend((byte)0x04,samSlot,apdu,response);

                if(response[0]==null)
                    value = new byte[]{-1,-2};
                else{
                    int length = responseLength(response[0]);
                    // A zero-length reply leaves value null, so the caller gets null rather than
                    // an empty array.
                    if(length>0){
                        value = new byte[length];
                        System.arraycopy(response[0], 4, value, 0, length);
                    }
                }
                return value;
            }

            @Override
            public byte[] clDetect(int mode,int[] cardType) {
                byte[][] response=new byte[][]{null};
                byte[] value;
                // The payload is the mode's high byte, the mode's low byte, then the low byte of
                // cardType[0]; mode 0x0102 with cardType 3 sends 01 02 03.
                bluetoothSend((byte)0x05,(byte)0x00,new byte[] {(byte) (mode>>8), (byte) (mode), (byte) cardType[0]},response);

                if(response[0]==null)
                    value = new byte[]{-1,-2};
                else{
                    int length = responseLength(response[0]);
                    byte[] temp = new byte[length];
                    System.arraycopy(response[0], 4, temp, 0, length);
                    // The first payload byte is written back as the card type, and the second
                    // gives how many following bytes form the returned value; a payload of 02 04
                    // followed by four bytes returns those four bytes.
                    cardType[0] = temp[0];
                    value = new byte[temp[1]];
                    System.arraycopy(temp, 2, value, 0, temp[1]);
                }
                return value;
            }

            @Override
            public void clDisconnect() {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x06,(byte)0x00,null,response);
            }

            @Override
            public byte[] clSendApdu(byte[] apdu) {
                byte[][] response=new byte[][]{null};
                byte[] value=null;

                bluetoothSend((byte)0x07,(byte)0x00,apdu,response);

                if(response[0]==null)
                    value = new byte[]{-1,-2};
                else{
                    int length = responseLength(response[0]);
                    if(length>0){
                        value = new byte[length];
                        System.arraycopy(response[0], 4, value, 0, length);
                    }
                }
                return value;
            }

            @Override
            public byte[] desfireSendApdu(byte[] sendParam) {
                // Uses command 0x07, so this sends the same frame as clSendApdu.
                return clSendApdu(sendParam);
            }

            @Override
            public boolean m1Auth(byte keyAB, byte address, byte[] uid, byte[] key, int[] sw) {
                byte[][] response=new byte[][]{null};
                boolean value = true;

                // The payload is keyAB, the address, six uid bytes, the key length, then the key;
                // with a 6-byte key it is 15 bytes long.
                byte[] param = new byte[9+key.length];
                param[0] = (byte) keyAB;
                param[1] = (byte) address;
                // Exactly six uid bytes are copied, so uid must hold at least six.
                System.arraycopy(uid, 0, param, 2, 6);
                param[8] = (byte) key.length;
                System.arraycopy(key, 0, param, 9, key.length);
                bluetoothSend((byte)0x09,(byte)0x00,param,response);


                if(response[0]==null){
                    // sw is set to -2 when no reply frame arrived, a value that no two-byte status
                    // word can produce.
                    sw[0]=-2;
                    return false;
                }else{
                    int length = ((response[0][2]&0xFF)<<8) | (response[0][3]&0xFF);

                    if(length>0){
                        // The status word is the last two payload bytes: the payload starts at
                        // index 4, so with length n they sit at 2+n and 3+n, and success means
                        // 0x9000.
                        sw[0] = ((response[0][2+length]&0xFF)<<8) + (response[0][3+length] & 0xFF);

                        if((sw[0] != 0x9000)){
                            value = false;
                        }
                    }else
                        value = false;
                }
                return value;
            }

            @Override
            public boolean m1ReadBlock(byte address, byte[] value, int[] sw) {
                byte[][] response=new byte[][]{null};
                boolean bValue = true;
                bluetoothSend((byte)0x0A,(byte)0x00,new byte[] {(byte) address},response);
                if(response[0]==null){
                    sw[0]=-2;
                    return false;
                }else{
                    int length = ((response[0][2]&0xFF)<<8) | (response[0][3]&0xFF);

                    if(length>0){
                        sw[0] = ((response[0][2+length]&0xFF)<<8) + (response[0][3+length] & 0xFF);

                        if((sw[0] == 0x9000)){
                            // Copies the payload minus its trailing status word; an 18-byte
                            // payload puts 16 data bytes into value.
                            System.arraycopy(response[0], 4, value, 0, length - 2);
                        }else
                            bValue = false;
                    }else
                        bValue = false;
                }
                return bValue;
            }

            @Override
            public boolean m1WriteBlock(byte address, byte[] data, int[] sw) {
                byte[][] response=new byte[][]{null};
                boolean value = true;
                byte[] param = new byte[17];
                param[0] = (byte) address;
                // Exactly 16 data bytes follow the address, so data must hold at least 16.
                System.arraycopy(data, 0, param, 1, 16);
                bluetoothSend((byte)0x0B,(byte)0x00,param,response);
                if(response[0]==null){
                    sw[0]=-2;
                    return false;
                }else{
                    int length = ((response[0][2]&0xFF)<<8) | (response[0][3]&0xFF);

                    if(length>0){
                        sw[0] = ((response[0][2+length]&0xFF)<<8) + (response[0][3+length] & 0xFF);

                        if((sw[0] != 0x9000)){
                            value = false;
                        }
                    }else
                        value = false;
                }
                return value;
            }

            @Override
            public boolean m1ValueOps(int type, byte address, int value, int[] sw) {
                byte[][] response=new byte[][]{null};
                boolean bValue = true;

                // The amount goes most significant byte first, after type and address; 256 is sent
                // as 00 00 01 00.
                bluetoothSend((byte)0x0C,(byte)0x00,new byte[] {(byte) type,address,(byte) (value>>24),(byte) (value>>16),(byte) (value>>8),(byte) (value)},response);
                if(response[0]==null){
                    sw[0]=-2;
                    return false;
                }else{
                    int length = ((response[0][2]&0xFF)<<8) | ((response[0][3])&0xFF);

                    if(length>0){
                        sw[0] = ((response[0][2+length]&0xFF)<<8) + (response[0][3+length] & 0xFF);

                        if((sw[0] != 0x9000)){
                            bValue = false;
                        }
                    }else
                        bValue = false;
                }
                return bValue;
            }

            @Override
            public void Beep() {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x08,(byte)0x00,null,response);
            }

            @Override
            public void Led(byte led, boolean value) {
                byte[][] response=new byte[][]{null};
                // An empty array yields length bytes 00 00, the same frame that a null payload
                // produces.
                bluetoothSend((byte)0x0D,(byte)0x00,new byte[] {},response);

            }

            @Override
            public boolean magStripeRead(int mode, String[] track1, String[] track2, String[] track3) {
                return false;
            }

            @Override
            public void isodepClear() {

            }

            @Override
            public byte[] isodepSet(Tag tag) {
                return null;
            }

            @Override
            public boolean extendedBCAlibVer(String[] varient) {
                boolean value = true;
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x20,(byte)0x00,null,response);

                if(response[0]!=null){
                    String temp = new String(extendedExtractResponsData(response[0]));
                    varient[0] = temp.split("")[0];
                }
                else
                    value = false;

                return value;
            }

            @Override
            public boolean extendedBCAsetConfig(String ptid, String qrprefix) {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x21,(byte)0x00,String.format(Locale.getDefault(),"",qrprefix,ptid).getBytes(),response);

                // Reports success only when a reply arrived and the first piece of its payload
                // text equals "0000".
                return response[0]!=null && new String(extendedExtractResponsData(response[0])).split("")[0].equals("0000") ? true : false;
            }

            @Override
            public String extendedBCAgetConfig() {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x22,(byte)0x00,null,response);

                if(response[0]!=null){
                    String temp = new String(extendedExtractResponsData(response[0])).split("")[0];

                    // The first four characters are a status; only "0000" returns the text after
                    // them, and any other reply, or no reply, falls through to the empty-string
                    // return.
                    if(temp.substring(0,4).equals("0000")){
                        return temp.substring(4);
                    }
                }
                return "";
            }

            @Override
            public byte[] extendedBCAisMyCard() {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x23,(byte)0x00,null,response);
                return response[0]!=null ? extendedExtractResponsData(response[0]) : null;
            }

            @Override
            public byte[] extendedBCAbalance() {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x24,(byte)0x00,null,response);

                return response[0]!=null ? extendedExtractResponsData(response[0]) : null;
            }

            @Override
            public boolean extendedBCAsession_1(String amount, String oid, String[] session, int[] errorcode) {
                boolean value = true;
                byte[][] response=new byte[][]{null};

                bluetoothSend((byte)0x25,(byte)0x00,String.format(Locale.getDefault(),"",amount,oid).getBytes(),response);

                if(response[0]!=null){
                    byte[] temp = extendedExtractResponsData(response[0]);
                    byte[] errcode = new byte[4];
                    System.arraycopy(temp, 0, errcode, 0, 4);

                    // The first four payload characters are parsed as a hexadecimal error code and
                    // stored in errorcode[0]; only a code of 0 copies the remaining text into
                    // session[0], and a non-numeric prefix makes parseInt throw
                    // NumberFormatException.
                    if((errorcode[0]=Integer.parseInt(new String(errcode),16))==0){
                        byte[] newTemp = new byte[temp.length-4];
                        System.arraycopy(temp, 4, newTemp, 0, newTemp.length);
                        session[0] = new String(newTemp);
                    }else
                        return false;

                }else
                    return false;
                return value;
            }

            @Override
            public boolean extendedBCAsession_2(String session, int[] errorcode) {
                boolean value = true;
                byte[][] response=new byte[][]{null};

                bluetoothSend((byte)0x26,(byte)0x00,session.getBytes(),response);

                if(response[0]!=null){
                    byte[] temp = extendedExtractResponsData(response[0]);
                    byte[] errcode = new byte[4];
                    System.arraycopy(temp, 0, errcode, 0, 4);

                    // Here the four-character error code is read as decimal, so "0010" is 10,
                    // whereas extendedBCAsession_1 reads the same text as hexadecimal 16.
                    if((errorcode[0]=Integer.parseInt(new String(errcode),10))!=0)
                        return false;
                }else
                    return false;

                return value;
            }

            @Override
            public byte[] extendedBCAtopup_1(String ip, String port, String type, String trom, int source) {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x27,(byte)0x00, String.format(Locale.getDefault(),"",ip,port,type,trom,source).getBytes(),response);
                return response[0]!=null ? extendedExtractResponsData(response[0]) : null;
            }

            @Override
            public byte[] extendedBCAtopup_2(String atom) {
                byte[][] response=new byte[][]{null};
                // The string is sent as bytes in the platform default charset; the decoded payload
                // is returned, or null when no reply arrived.
                bluetoothSend((byte)0x28,(byte)0x00,atom.getBytes(),response);
                return response[0]!=null ? extendedExtractResponsData(response[0]) : null;
            }

            @Override
            public boolean extendedBCAreversal(String rrn, String[] iresponse, int[] errorcode) {
                boolean value = true;
                byte[][] response=new byte[][]{null};

                bluetoothSend((byte)0x29,(byte)0x00,rrn.getBytes(),response);

                if(response[0]!=null){
                    byte[] temp = extendedExtractResponsData(response[0]);
                    byte[] errcode = new byte[4];
                    System.arraycopy(temp, 0, errcode, 0, 4);

                    // parseInt without a radix reads decimal; a zero code copies the text after
                    // the four-character code into iresponse[0].
                    if((errorcode[0]=Integer.parseInt(new String(errcode)))==0){
                        byte[] newTemp = new byte[temp.length-4];
                        System.arraycopy(temp, 4, newTemp, 0, newTemp.length);
                        iresponse[0] = new String(newTemp);
                    }else
                        return false;

                }else
                    return false;
                return value;
            }

            @Override
            public boolean extendedBCAlastreport(String[] aggregate, int[] errorcode) {
                boolean value = true;
                byte[][] response=new byte[][]{null};

                bluetoothSend((byte)0x2B,(byte)0x00,null,response);

                if(response[0]!=null){
                    byte[] temp = extendedExtractResponsData(response[0]);
                    byte[] errcode = new byte[4];
                    System.arraycopy(temp, 0, errcode, 0, 4);

                    // Uses the same decimal error-code prefix as extendedBCAreversal; on zero, the
                    // rest of the payload becomes aggregate[0].
                    if((errorcode[0]=Integer.parseInt(new String(errcode)))==0){
                        byte[] newTemp = new byte[temp.length-4];
                        System.arraycopy(temp, 4, newTemp, 0, newTemp.length);
                        aggregate[0] = new String(newTemp);
                    }else
                        return false;

                }else
                    return false;
                return value;
            }

            @Override
            public byte[] extendedBCAcardInfo(String sermes) {
                byte[][] response=new byte[][]{null};
                bluetoothSend((byte)0x2A,(byte)0x00,sermes.getBytes(),response);
                return response[0]!=null ? extendedExtractResponsData(response[0]) : null;
            }

            // Clamps the big-endian length at bytes 2-3 to what follows the 4-byte header; a
            // 10-byte frame claiming 16 gives 6, and a frame under four bytes gives 0.
            private int responseLength(byte[] response){
                if(response.length < 4)
                    return 0;
                int length = ((response[2]&0xFF)<<8) | (response[3]&0xFF);
                return Math.min(length, response.length - 4);
            }

            // Returns a new array holding the clamped payload, so the extended methods can copy
            // from it without index checks against the raw frame.
            private byte[] extendedExtractResponsData(byte[] response){
                int length = responseLength(response);

                byte[] temp = new byte[length];
                System.arraycopy(response, 4, temp, 0, length);

                return temp ;
            }

            @Override
            public byte[] extendedIterate(byte[] iterate) {
                byte[][] response=new byte[][]{null};

                // Command 0x00 carries the caller's bytes unchanged and returns the decoded
                // payload.
                bluetoothSend((byte)0x00,(byte)0x00,iterate,response);
                return response[0]!=null ?  extendedExtractResponsData(response[0]) : null;
            }

            @Override
            public void close() {
                byte[][] response=new byte[][]{null};
                // Sends command 0xFF with no payload; the reply is not inspected.
                bluetoothSend((byte)0xFF,(byte)0x00,null,response);
            }

        });

        // Must follow bindHAL; the initializeDriver shown above keeps this context for
        // bluetoothSend.
        HAL.initializeDriver(context);
    }
}

// Stand-in for the PAX DAL contactless reader: the calls PaxDriver makes.
package com.pax.dal;

import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.EM1OperateType;
import com.pax.dal.entity.EPiccRemoveMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.exceptions.PiccDevException;

public interface IPicc {
    void open() throws PiccDevException;

    void close() throws PiccDevException;

    /** The card in the field, or null when there is none. */
    PiccCardInfo detect(EDetectMode mode) throws PiccDevException;

    void remove(EPiccRemoveMode mode, byte cid) throws PiccDevException;

    ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo apdu) throws PiccDevException;

    byte[] isoCommand(byte cid, byte[] apdu) throws PiccDevException;

    void m1Auth(EM1KeyType keyType, byte block, byte[] password, byte[] serialNumber) throws PiccDevException;

    byte[] m1Read(byte block) throws PiccDevException;

    void m1Write(byte block, byte[] data) throws PiccDevException;

    void m1Operate(EM1OperateType type, byte block, byte[] value, byte updateBlock) throws PiccDevException;
}

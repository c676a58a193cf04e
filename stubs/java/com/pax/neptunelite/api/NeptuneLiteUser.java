// Stand-in for the PAX NeptuneLite entry point: gives a DAL whose devices serve the shared stand-in card
// and SAMs (standin.StandInCard). SAM1..SAM3 (slots 0x82, 0x83, 0x81) are its SAM slots 0..2.
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPicc;
import com.pax.dal.IPrinter;
import com.pax.dal.ISys;
import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.EM1OperateType;
import com.pax.dal.entity.EPiccRemoveMode;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.dal.exceptions.PrinterDevException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInCard;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    private final Dal dal = new Dal();

    private NeptuneLiteUser() {}

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) {
        return dal;
    }

    private static final class Dal implements IDAL {
        private final Picc picc = new Picc();
        private final Icc icc = new Icc();
        private final Mag mag = new Mag();
        private final Sys sys = new Sys();
        private final Printer printer = new Printer();

        public IPicc getPicc(EPiccType type) {
            return picc;
        }

        public IIcc getIcc() {
            return icc;
        }

        public IMag getMag() {
            return mag;
        }

        public ISys getSys() {
            return sys;
        }

        public IPrinter getPrinter() {
            return printer;
        }
    }

    private static final class Picc implements IPicc {
        private boolean opened;

        public void open() {
            opened = true;
        }

        public void close() {
            opened = false;
        }

        public PiccCardInfo detect(EDetectMode mode) throws PiccDevException {
            if (!opened) throw new PiccDevException("reader not open");
            // The stand-in card is an ISO 14443-4 purse, not a MIFARE Classic card.
            if (mode == EDetectMode.ONLY_M) return null;
            byte[] uid = StandInCard.uid;
            return uid == null ? null : new PiccCardInfo(uid.clone());
        }

        public void remove(EPiccRemoveMode mode, byte cid) throws PiccDevException {
            if (!opened) throw new PiccDevException("reader not open");
        }

        public ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo apdu) throws PiccDevException {
            ByteArrayOutputStream command = new ByteArrayOutputStream();
            command.write(apdu.getCommand(), 0, 4);
            if (apdu.getLc() > 0) {
                command.write(apdu.getLc());
                command.write(apdu.getDataIn(), 0, apdu.getDataIn().length);
            }
            if (apdu.getLe() != 0) command.write(apdu.getLe());
            byte[] response = isoCommand(cid, command.toByteArray());
            return new ApduRespInfo(Arrays.copyOf(response, response.length - 2),
                    response[response.length - 2], response[response.length - 1]);
        }

        public byte[] isoCommand(byte cid, byte[] apdu) throws PiccDevException {
            if (!opened) throw new PiccDevException("reader not open");
            byte[] response = StandInCard.cardApdu(apdu);
            if (response == null) throw new PiccDevException("no card in the field");
            return response;
        }

        public void m1Auth(EM1KeyType keyType, byte block, byte[] password, byte[] serialNumber)
                throws PiccDevException {
            throw new PiccDevException("not a MIFARE card");
        }

        public byte[] m1Read(byte block) throws PiccDevException {
            throw new PiccDevException("not a MIFARE card");
        }

        public void m1Write(byte block, byte[] data) throws PiccDevException {
            throw new PiccDevException("not a MIFARE card");
        }

        public void m1Operate(EM1OperateType type, byte block, byte[] value, byte updateBlock)
                throws PiccDevException {
            throw new PiccDevException("not a MIFARE card");
        }
    }

    private static final class Icc implements IIcc {
        private final boolean[] powered = new boolean[3];

        /** Stand-in SAM slot of a PAX slot byte: SAM1 0x82, SAM2 0x83, SAM3 0x81; the IC slot 0x80 holds none. */
        private static int samSlot(byte slot) throws IccDevException {
            switch (slot & 0xFF) {
                case 0x82: return 0;
                case 0x83: return 1;
                case 0x81: return 2;
                case 0x80: return -1;
                default: throw new IccDevException("no slot " + (slot & 0xFF));
            }
        }

        public boolean detect(byte slot) throws IccDevException {
            int sam = samSlot(slot);
            return sam >= 0 && StandInCard.samAtr[sam] != null;
        }

        public byte[] init(byte slot) throws IccDevException {
            int sam = samSlot(slot);
            byte[] atr = sam < 0 ? null : StandInCard.samAtr[sam];
            if (atr == null) throw new IccDevException("no card in slot " + (slot & 0xFF));
            powered[sam] = true;
            return atr.clone();
        }

        public void close(byte slot) throws IccDevException {
            int sam = samSlot(slot);
            if (sam >= 0) powered[sam] = false;
        }

        public byte[] isoCommand(byte slot, byte[] apdu) throws IccDevException {
            int sam = samSlot(slot);
            if (sam < 0 || !powered[sam]) throw new IccDevException("slot " + (slot & 0xFF) + " not powered");
            byte[] response = StandInCard.samApdu(sam, apdu);
            if (response == null) throw new IccDevException("no card in slot " + (slot & 0xFF));
            return response;
        }
    }

    /** No card is ever swiped on the stand-in. */
    private static final class Mag implements IMag {
        private boolean opened;

        public void open() {
            opened = true;
        }

        public void close() {
            opened = false;
        }

        public void reset() throws MagDevException {
            if (!opened) throw new MagDevException("reader not open");
        }

        public boolean isSwiped() throws MagDevException {
            if (!opened) throw new MagDevException("reader not open");
            return false;
        }

        public TrackData read() throws MagDevException {
            throw new MagDevException("no card swiped");
        }
    }

    private static final class Sys implements ISys {
        public String readTUSN() {
            return StandInCard.serial;
        }

        public void beep(EBeepMode mode, int delayTime) {
            StandInCard.beeps++;
        }
    }

    /** Keeps the pages it printed. */
    private static final class Printer implements IPrinter {
        private final List<Object> buffer = new ArrayList<>();
        final List<List<Object>> printed = new ArrayList<>();

        public void init() {
            buffer.clear();
        }

        public void printBitmap(Bitmap bitmap) throws PrinterDevException {
            if (bitmap == null) throw new PrinterDevException("no bitmap");
            buffer.add(bitmap);
        }

        public void cutPaper(int mode) throws PrinterDevException {
            if (mode != 0 && mode != 1) throw new PrinterDevException("cut mode " + mode);
            buffer.add(mode);
        }

        public int start() {
            printed.add(new ArrayList<>(buffer));
            buffer.clear();
            return 0;
        }
    }
}

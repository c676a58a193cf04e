// Stand-in for the PAX DAL contact IC/SAM reader: slot detect, power up, APDU, power down.
package com.pax.dal;

import com.pax.dal.exceptions.IccDevException;

public interface IIcc {
    /** True when a card sits in the slot. */
    boolean detect(byte slot) throws IccDevException;

    /** Powers the slot's card up; returns its ATR. */
    byte[] init(byte slot) throws IccDevException;

    void close(byte slot) throws IccDevException;

    /** Sends an APDU to the powered card in the slot; returns data and status bytes. */
    byte[] isoCommand(byte slot, byte[] apdu) throws IccDevException;
}

// Stand-in for the PAX DAL entry point: the terminal's devices that PaxDriver and PaxPrinter use.
package com.pax.dal;

import com.pax.dal.entity.EPiccType;

public interface IDAL {
    IPicc getPicc(EPiccType type);

    IIcc getIcc();

    IMag getMag();

    ISys getSys();

    IPrinter getPrinter();
}

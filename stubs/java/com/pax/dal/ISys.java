// Stand-in for the PAX DAL system device: terminal serial number and beeper.
package com.pax.dal;

import com.pax.dal.entity.EBeepMode;

public interface ISys {
    String readTUSN();

    void beep(EBeepMode mode, int delayTime);
}

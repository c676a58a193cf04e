// Stand-in for the PAX DAL beep tone levels that PaxDriver uses.
package com.pax.dal.entity;

public enum EBeepMode {
    FREQUENCE_LEVEL_6
}

// Stand-in for the PAX DAL contactless detect modes: ISO 14443 A/B cards, or MIFARE only.
package com.pax.dal.entity;

public enum EDetectMode {
    ISO14443_AB,
    ONLY_M
}

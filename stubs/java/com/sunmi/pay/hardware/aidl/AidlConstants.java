// Stand-in for the Sunmi pay constants: the card types (bit values a card check can OR together).
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {
    public enum CardType {
        MAGNETIC(1),
        IC(2),
        NFC(4),
        MIFARE(8),
        PSAM0(16),
        SAM1(32),
        MIFARE_DESFIRE(64);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

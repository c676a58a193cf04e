package com.nordador.isodeplibrary;

public final class R {
    private R() {}
    public static final class raw {
        public static int beep=0x7f0d0000;
        private raw() {}
    }
    public static final class string {
        public static int app_name=0x7f0e0020;
        private string() {}
    }
}

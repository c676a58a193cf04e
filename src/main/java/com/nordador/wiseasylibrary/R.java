package com.nordador.wiseasylibrary;

public final class R {

    public static final class raw {
        public static int beep = 2131558400;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131623968;

        private string() {
        }
    }

    private R() {
    }
}

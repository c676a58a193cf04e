package com.galvoro.smartpos.deviceservice.aidl;

public final class R
{

    private R()
    {
    }

    public static final class string
    {

        public static int app_name = 0x7f0e0020;

        private string()
        {
        }
    }

}

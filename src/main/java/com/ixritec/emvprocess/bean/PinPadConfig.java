package com.ixritec.emvprocess.bean;

import android.widget.Button;

/** The PIN pad's buttons on screen; the kernel takes their places to lay out the secure pad. */
public class PinPadConfig {
    public Button btn0;
    public Button btn1;
    public Button btn2;
    public Button btn3;
    public Button btn4;
    public Button btn5;
    public Button btn6;
    public Button btn7;
    public Button btn8;
    public Button btn9;
    public Button btncancel;
    public Button btnconfirm;
    public Button btnclean;
}

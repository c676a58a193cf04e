/*
 * Gives a new, default SDK PayPassTermConfig on each call; nothing is copied in.
 */
package com.ixritec.emvprocess.bean;

import sdk4.jalrarix.libemvbinder.PayPassTermConfig;

public class PaypassTerminalConfig {
    /**
     * Each call builds a separate object, so changes to one result never reach another.
     */
    public PayPassTermConfig toSDKPayPassTermConfig() {
        return new PayPassTermConfig();
    }
}

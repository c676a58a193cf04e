/*
 * Holds one key's settings behind getters only: a key-type code, an algorithm-type code, three
 * strings, a plain-text flag and a package name. Nothing in the class assigns the fields, so each
 * getter returns 0, false or null until code outside the class sets them.
 */
package com.ixritec.emvprocess.bean;

public class AcquirerKey {
    private int keyType;
    private int algorithmType;
    private String azKeyValue;
    private String azKCVValue;
    private String azKSN;
    private boolean isPlainText;
    private String packageName;

    public int getKeyType() {
        return keyType;
    }

    public int getAlgorithmType() {
        return algorithmType;
    }

    public String getAzKeyValue() {
        return azKeyValue;
    }

    public String getAzKCVValue() {
        return azKCVValue;
    }

    public String getAzKSN() {
        return azKSN;
    }

    public boolean getIsPlainText() {
        return isPlainText;
    }

    public String getPackageName() {
        return packageName;
    }
}

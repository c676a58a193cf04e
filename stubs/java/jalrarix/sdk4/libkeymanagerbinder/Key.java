// Stand-in for the terminal SDK's key manager service: keys and KSNs are kept in memory by package
// name; a key given with a KCV is accepted only when the KCV matches (3DES of zeros).
package jalrarix.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Key {
    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<String, byte[]> ksns = new HashMap<>();

    public Key(Context context) {
    }

    public int updateKeyWithAlgorithm(int keyType, int algorithmType, int intendUse, byte[] keyOut, byte[] keyValue,
                                      boolean isCheckKCV, int kcvLength, byte[] kcvValue, String packageName,
                                      int mode) throws RemoteException {
        if (keyValue == null || (keyValue.length != 8 && keyValue.length != 16 && keyValue.length != 24)) {
            return -1;
        }
        if (isCheckKCV && !kcvMatches(keyValue, kcvLength, kcvValue)) {
            return -2;
        }
        keys.put(packageName + "/" + keyType, keyValue.clone());
        return 0;
    }

    public int InjectIPEKByKEK(int algorithmType, int keyLength, byte[] keyValue, int kcvLength, byte[] kcvValue,
                               String packageName) throws RemoteException {
        if (keyValue == null || keyValue.length != keyLength || keyLength % 8 != 0) {
            return -1;
        }
        keys.put(packageName + "/IPEK", Arrays.copyOf(keyValue, keyLength));
        return 0;
    }

    public int InjectIKSN(String packageName, int ksnLength, byte[] ksn) throws RemoteException {
        if (ksn == null || ksnLength != 10 || ksn.length < ksnLength) {
            return -1;
        }
        ksns.put(packageName, Arrays.copyOf(ksn, ksnLength));
        return 0;
    }

    public int GetKSN(String packageName, byte[] outData, int[] outLength) throws RemoteException {
        byte[] ksn = ksns.get(packageName);
        if (ksn == null) {
            outLength[0] = 0;
            return -1;
        }
        System.arraycopy(ksn, 0, outData, 0, ksn.length);
        outLength[0] = ksn.length;
        return 0;
    }

    private static boolean kcvMatches(byte[] keyValue, int kcvLength, byte[] kcvValue) {
        try {
            byte[] key24 = new byte[24];
            for (int i = 0; i < 24; i++) {
                key24[i] = keyValue[i % keyValue.length];
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            byte[] check = cipher.doFinal(new byte[8]);
            return kcvValue != null && kcvLength <= kcvValue.length
                    && Arrays.equals(Arrays.copyOf(check, kcvLength), Arrays.copyOf(kcvValue, kcvLength));
        } catch (Exception e) {
            return false;
        }
    }
}

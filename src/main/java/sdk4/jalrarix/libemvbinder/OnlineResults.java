/*
 * Holds the result of an online authorization as byte arrays, which are set and read as hex
 * strings through ByteUtil. toSP serializes them into one byte array. The layout is the first byte
 * of executeResult, a 2-byte response code, then the authorization ID, the authorization data and
 * the script, each preceded by a 1-byte length.
 */
package sdk4.jalrarix.libemvbinder;

import sdk4.jalrarix.libemvbinder.utils.ByteUtil;

public class OnlineResults {

    /**
     * 交易结果
     */
    private byte[] executeResult;//交易结果
    private byte[] authorizationResponseCode;//授权响应码
    private byte[] authorizationIDResponse;//授权码
    private byte[] authorizationData;//授权数据
    private byte[] script;//脚本数据

    /**
     * The response code starts as 00 00, and the optional fields start null and are written as
     * zero-length in toSP. executeResult is not initialized, and toSP throws NullPointerException
     * if it was never set.
     */
    public OnlineResults(){
        authorizationResponseCode = new byte[]{(byte) 0x00,(byte) 0x00};
        authorizationIDResponse = null;
        authorizationData = null;
        script = null;
    }

    public String getExecuteResult() {
        return ByteUtil.bytes2HexString(executeResult);
    }

    public void setExecuteResult(String executeResult) {
        this.executeResult = ByteUtil.hexString2Bytes(executeResult);
    }

    public String getAuthorizationResponseCode() {
        return ByteUtil.bytes2HexString(authorizationResponseCode);
    }

    public void setAuthorizationResponseCode(String authorizationResponseCode) {
    	this.authorizationResponseCode = ByteUtil.hexString2Bytes(authorizationResponseCode);
    }

    public String getAuthorizationIDResponse() {
    	return ByteUtil.bytes2HexString(authorizationIDResponse);
    }

    public void setAuthorizationIDResponse(String authorizationIDResponse) {
    	this.authorizationIDResponse = ByteUtil.hexString2Bytes(authorizationIDResponse);
    }

    public String getAuthorizationData() {
    	return ByteUtil.bytes2HexString(authorizationData);
    }

    public void setAuthorizationData(String authorizationData) {
    	this.authorizationData = ByteUtil.hexString2Bytes(authorizationData);
    }

    public String getScript() {
    	return ByteUtil.bytes2HexString(script);
    }

    public void setScript(String script) {
    	this.script = ByteUtil.hexString2Bytes(script);
    }

	/**
	 * 联机结果转换成服务平台格式
	 *
	 * @return 服务平台格式的联机结果
	 */
	public byte[] toSP() {
        // Null and empty arrays both count as length 0.
        int nIDLen = 0, nAuthDataLen = 0, nScriptLen = 0;
        if (authorizationIDResponse != null && authorizationIDResponse.length > 0) {
            nIDLen = authorizationIDResponse.length;
        }
        if (authorizationData != null && authorizationData.length > 0) {
            nAuthDataLen = authorizationData.length;
        }
        if (script != null && script.length > 0) {
            nScriptLen = script.length;
        }

        // Example: a 6-byte ID, no authorization data and a 10-byte script give 1 + 2 + 1 + 6 + 1
        // + 0 + 1 + 10 = 22 bytes.
        byte[] SP = new byte[1 + 2 + 1 + nIDLen + 1 + nAuthDataLen + 1
                + nScriptLen];

        // Only the first byte of executeResult is used.
        System.arraycopy(executeResult, 0, SP, 0, 1);

        // A missing or 1-byte response code is replaced by 00 00 in the field itself, so later
        // getters also return 0000. A longer code contributes only its first 2 bytes.
        if (authorizationResponseCode == null ||
        		authorizationResponseCode.length < 2) {
        	authorizationResponseCode = new byte[]{(byte) 0x00,(byte) 0x00};
        }

        System.arraycopy(authorizationResponseCode, 0, SP, 1, 2);

        int nOffset = 3;
        // Each length prefix holds the low 8 bits of the length.
        byte[] res = new byte[]{(byte) (nIDLen & 0xFF)};
        System.arraycopy(res, 0, SP, nOffset, 1);
        nOffset += 1;

        if (nIDLen != 0) {
        	System.arraycopy(authorizationIDResponse, 0, SP, nOffset, nIDLen);
        	nOffset += nIDLen;
        }

        res = new byte[]{(byte) (nAuthDataLen & 0xFF)};
        System.arraycopy(res, 0, SP, nOffset, 1);
        nOffset += 1;

        if (nAuthDataLen != 0) {
        	System.arraycopy(authorizationData, 0, SP, nOffset, nAuthDataLen);
        	nOffset += nAuthDataLen;
        }

        res = new byte[]{(byte) (nScriptLen & 0xFF)};
        System.arraycopy(res, 0, SP, nOffset, 1);
        nOffset += 1;

        if (nScriptLen != 0) {
        	System.arraycopy(script, 0, SP, nOffset, nScriptLen);
        }
        return SP;
    }


    /**
     * Builds one "name = hex" line per field, each ended by the platform line separator.
     */
    public String print(){

    	String newLine = System.getProperty("line.separator");
        String a = "executeResult = " + this.getExecuteResult();
        a = a + newLine + "authorizationResponseCode = " + this.getAuthorizationResponseCode();
        a = a + newLine + "authorizationIDResponse = " + this.getAuthorizationIDResponse();
        a = a + newLine + "authorizationData = " + this.getAuthorizationData();
        a = a + newLine + "script = " + this.getScript();
        a = a + newLine;
        return a;
    }
}

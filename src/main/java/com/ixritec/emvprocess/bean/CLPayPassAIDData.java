/*
 * Holds one AID's contactless configuration as plain String fields on top of CLAIDData. These
 * cover MSD and kernel settings, CVM capabilities, limits, TACs, merchant data, and a set of
 * enable switches alongside limit values. Every field has a setter that stores the value as given
 * and a getter that returns it, with no conversion, default or consistency check between fields.
 * VerifyValidity tests only its argument, and toString dumps the declared fields one per line.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLPayPassAIDData extends CLAIDData {

    /**
     * Fields with a hex tag suffix keep that tag in both accessor names. Renaming a field
     * therefore means renaming its getter, its setter and its toString label as well.
     */
    private String MSDAppVersion_9F6D;      //MSD Application Version Number
    private String MSDCVMCap_DF811E;          //MSD CVM Capability - CVM Required
    private String MSDCVMCapNoCVM_DF812C;     //MSD CVM Capability - No CVM Required
    private String kernelConfig_DF811B;       //Kernel Configuration
    private String UDOL_DF811A;             //UDOL Object List
    /**
     * These DF8125 and DF8124 limits are separate fields from CLFloorLimit and CLCVMLimit further
     * down; this class does not derive one from another.
     */
    private String CLTransLimitCDCVM_DF8125;    //CL Transaction Limit - ON Device CDCVM
    private String CLTransLimitNoCDCVM_DF8124;  //CL Transaction Limit - No CDCVM
    /**
     * The contact chip CVM pair and the MSD CVM pair above are four separate strings; the class
     * holds all of them and chooses between none.
     */
    private String chipCVMCap_DF8118;      //Contact Chip CVM Cap - CVM Required
    private String chipCVMCapNoCVM_DF8119; //Contact Chip CVM Cap - No CVM Required
    private String cardDataInputCap_DF8117;   //Card Data Input Cap
    private String securityCap_DF811F;       //Security Capability
    private String transCategoryCode_9F53;    //Transaction Category Code
    private String merchantCustomData_9F7C;   //Merchant Custom Data

    /**
     * The TAC trio does not share capitalization. The default one is ClTACDefault_DF8120, with
     * accessors getClTACDefault_DF8120 and setClTACDefault_DF8120, while Denial and Online use the
     * CL prefix.
     */
    private String CLTACDenial_DF8121;      //TAC-Denial
    private String CLTACOnline_DF8122;      //TAC-Online
    private String ClTACDefault_DF8120;   //TAC-Default

    /**
     * Unlike the other AID classes, this type field carries no _9C suffix, so its accessors are
     * getTransType and setTransType.
     */
    private String transType;    //00 - Goods, 09 - Cash back
    /**
     * The enable switches are Strings, not booleans. The class accepts any value, including null,
     * and does not link a switch to the limit it names.
     */
    private String enableFloorLimit;
    private String enableTransLimit;
    private String enableCVMLimit;
    /**
     * These three switches are stored independently of enableFloorLimit, enableTransLimit and
     * enableCVMLimit above, with no rule relating the two groups.
     */
    private  String enableCLFloorLimit    ;
    private  String enableTransLimitONdevice;
    private  String enableTransLimitNoONdevice;
    /**
     * These two limits have no format note in this class, and any string is accepted unchanged.
     */
    private  String CLFloorLimit      ;
    private  String CLCVMLimit    ;


    /**
     * Decides from the argument alone. It returns false for null or empty input, which
     * TextUtils.isEmpty covers, and false when the length is odd or under 10; otherwise it returns
     * the result of StringUtil.strISAN. Any 10-character string reaches strISAN, while a
     * 7-character one returns false at the length test.
     */
    @Override
    public boolean VerifyValidity(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            int len = str.length();
            // The cheap length checks run first, and because && short-circuits, strISAN is skipped
            // whenever they fail.
            if (len >= 10 && len % 2 == 0 && StringUtil.strISAN(str)) {
                return true;
            }
            return false;
        }
    }

    public String getMSDAppVersion_9F6D() {
        return MSDAppVersion_9F6D;
    }

    public void setMSDAppVersion_9F6D(String MSDAppVersion_9F6D) {
        this.MSDAppVersion_9F6D = MSDAppVersion_9F6D;
    }

    public String getMSDCVMCap_DF811E() {
        return MSDCVMCap_DF811E;
    }

    public void setMSDCVMCap_DF811E(String MSDCVMCap_DF811E) {
        this.MSDCVMCap_DF811E = MSDCVMCap_DF811E;
    }

    public String getMSDCVMCapNoCVM_DF812C() {
        return MSDCVMCapNoCVM_DF812C;
    }

    public void setMSDCVMCapNoCVM_DF812C(String MSDCVMCapNoCVM_DF812C) {
        this.MSDCVMCapNoCVM_DF812C = MSDCVMCapNoCVM_DF812C;
    }

    public String getKernelConfig_DF811B() {
        return kernelConfig_DF811B;
    }

    public void setKernelConfig_DF811B(String kernelConfig_DF811B) {
        this.kernelConfig_DF811B = kernelConfig_DF811B;
    }

    public String getUDOL_DF811A() {
        return UDOL_DF811A;
    }

    public void setUDOL_DF811A(String UDOL_DF811A) {
        this.UDOL_DF811A = UDOL_DF811A;
    }

    public String getCLTransLimitCDCVM_DF8125() {
        return CLTransLimitCDCVM_DF8125;
    }

    public void setCLTransLimitCDCVM_DF8125(String CLTransLimitCDCVM_DF8125) {
        this.CLTransLimitCDCVM_DF8125 = CLTransLimitCDCVM_DF8125;
    }

    public String getCLTransLimitNoCDCVM_DF8124() {
        return CLTransLimitNoCDCVM_DF8124;
    }

    public void setCLTransLimitNoCDCVM_DF8124(String CLTransLimitNoCDCVM_DF8124) {
        this.CLTransLimitNoCDCVM_DF8124 = CLTransLimitNoCDCVM_DF8124;
    }

    public String getChipCVMCap_DF8118() {
        return chipCVMCap_DF8118;
    }

    public void setChipCVMCap_DF8118(String chipCVMCap_DF8118) {
        this.chipCVMCap_DF8118 = chipCVMCap_DF8118;
    }

    public String getChipCVMCapNoCVM_DF8119() {
        return chipCVMCapNoCVM_DF8119;
    }

    public void setChipCVMCapNoCVM_DF8119(String chipCVMCapNoCVM_DF8119) {
        this.chipCVMCapNoCVM_DF8119 = chipCVMCapNoCVM_DF8119;
    }

    public String getCardDataInputCap_DF8117() {
        return cardDataInputCap_DF8117;
    }

    public void setCardDataInputCap_DF8117(String cardDataInputCap_DF8117) {
        this.cardDataInputCap_DF8117 = cardDataInputCap_DF8117;
    }

    public String getSecurityCap_DF811F() {
        return securityCap_DF811F;
    }

    public void setSecurityCap_DF811F(String securityCap_DF811F) {
        this.securityCap_DF811F = securityCap_DF811F;
    }

    public String getTransCategoryCode_9F53() {
        return transCategoryCode_9F53;
    }

    public void setTransCategoryCode_9F53(String transCategoryCode_9F53) {
        this.transCategoryCode_9F53 = transCategoryCode_9F53;
    }

    public String getMerchantCustomData_9F7C() {
        return merchantCustomData_9F7C;
    }

    public void setMerchantCustomData_9F7C(String merchantCustomData_9F7C) {
        this.merchantCustomData_9F7C = merchantCustomData_9F7C;
    }

    public String getCLTACDenial_DF8121() {
        return CLTACDenial_DF8121;
    }

    public void setCLTACDenial_DF8121(String CLTACDenial_DF8121) {
        this.CLTACDenial_DF8121 = CLTACDenial_DF8121;
    }

    public String getCLTACOnline_DF8122() {
        return CLTACOnline_DF8122;
    }

    public void setCLTACOnline_DF8122(String CLTACOnline_DF8122) {
        this.CLTACOnline_DF8122 = CLTACOnline_DF8122;
    }

    public String getClTACDefault_DF8120() {
        return ClTACDefault_DF8120;
    }

    public void setClTACDefault_DF8120(String clTACDefault_DF8120) {
        ClTACDefault_DF8120 = clTACDefault_DF8120;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * Accessor pairs from here on pass the enable strings through unchanged. Callers must agree on
     * the values they store, since nothing here interprets them.
     */
    public String getEnableFloorLimit() {
        return enableFloorLimit;
    }

    public void setEnableFloorLimit(String enableFloorLimit) {
        this.enableFloorLimit = enableFloorLimit;
    }

    public String getEnableTransLimit() {
        return enableTransLimit;
    }

    public void setEnableTransLimit(String enableTransLimit) {
        this.enableTransLimit = enableTransLimit;
    }

    public String getEnableCVMLimit() {
        return enableCVMLimit;
    }

    public void setEnableCVMLimit(String enableCVMLimit) {
        this.enableCVMLimit = enableCVMLimit;
    }

    public String getEnableCLFloorLimit() {
        return enableCLFloorLimit;
    }

    public void setEnableCLFloorLimit(String enableCLFloorLimit) {
        this.enableCLFloorLimit = enableCLFloorLimit;
    }

    public String getEnableTransLimitONdevice() {
        return enableTransLimitONdevice;
    }

    public void setEnableTransLimitONdevice(String enableTransLimitONdevice) {
        this.enableTransLimitONdevice = enableTransLimitONdevice;
    }

    public String getEnableTransLimitNoONdevice() {
        return enableTransLimitNoONdevice;
    }

    public void setEnableTransLimitNoONdevice(String enableTransLimitNoONdevice) {
        this.enableTransLimitNoONdevice = enableTransLimitNoONdevice;
    }

    public String getCLFloorLimit() {
        return CLFloorLimit;
    }

    public void setCLFloorLimit(String CLFloorLimit) {
        this.CLFloorLimit = CLFloorLimit;
    }

    public String getCLCVMLimit() {
        return CLCVMLimit;
    }

    public void setCLCVMLimit(String CLCVMLimit) {
        this.CLCVMLimit = CLCVMLimit;
    }

    /**
     * Every field after the first starts a new line, in declaration order, with unset fields
     * printed as null. CLAIDData's own fields are absent because super.toString() is not called. A
     * newly added field needs its own line here to appear in the output.
     */
    @Override
    public String toString() {
        return "CLPayPassAIDData{" +
                "MSDAppVersion_9F6D='" + MSDAppVersion_9F6D + '\'' +
                "\n, MSDCVMCap_DF811E='" + MSDCVMCap_DF811E + '\'' +
                "\n, MSDCVMCapNoCVM_DF812C='" + MSDCVMCapNoCVM_DF812C + '\'' +
                "\n, kernelConfig_DF811B='" + kernelConfig_DF811B + '\'' +
                "\n, UDOL_DF811A='" + UDOL_DF811A + '\'' +
                "\n, CLTransLimitCDCVM_DF8125='" + CLTransLimitCDCVM_DF8125 + '\'' +
                "\n, CLTransLimitNoCDCVM_DF8124='" + CLTransLimitNoCDCVM_DF8124 + '\'' +
                "\n, chipCVMCap_DF8118='" + chipCVMCap_DF8118 + '\'' +
                "\n, chipCVMCapNoCVM_DF8119='" + chipCVMCapNoCVM_DF8119 + '\'' +
                "\n, cardDataInputCap_DF8117='" + cardDataInputCap_DF8117 + '\'' +
                "\n, securityCap_DF811F='" + securityCap_DF811F + '\'' +
                "\n, transCategoryCode_9F53='" + transCategoryCode_9F53 + '\'' +
                "\n, merchantCustomData_9F7C='" + merchantCustomData_9F7C + '\'' +
                "\n, CLTACDenial_DF8121='" + CLTACDenial_DF8121 + '\'' +
                "\n, CLTACOnline_DF8122='" + CLTACOnline_DF8122 + '\'' +
                "\n, ClTACDefault_DF8120='" + ClTACDefault_DF8120 + '\'' +
                "\n, transType='" + transType + '\'' +
                "\n, enableFloorLimit='" + enableFloorLimit + '\'' +
                "\n, enableTransLimit='" + enableTransLimit + '\'' +
                "\n, enableCVMLimit='" + enableCVMLimit + '\'' +
                "\n, enableCLFloorLimit='" + enableCLFloorLimit + '\'' +
                "\n, enableTransLimitONdevice='" + enableTransLimitONdevice + '\'' +
                "\n, enableTransLimitNoONdevice='" + enableTransLimitNoONdevice + '\'' +
                "\n, CLFloorLimit='" + CLFloorLimit + '\'' +
                "\n, CLCVMLimit='" + CLCVMLimit + '\'' +
                "\n}";
    }



}

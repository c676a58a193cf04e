/*
 * Shared integer and string codes for an EMV card-processing flow, grouped by use: kernel result
 * and error codes, two-character authorisation response codes, callback identifiers, PIN entry
 * results, key algorithms and import types, transaction types, outcome codes, kernel paths and
 * card types. No code runs here, and callers compare these values against what the card, kernel or
 * PIN pad returns. Several names share one value, so a number alone cannot always tell which name
 * produced it.
 */
package com.ixritec.emvprocess;

public class Process {

     /**
      * Negative results, some of them per contactless scheme. Some values overlap:
      * ANOTHER_INTERFACE_PAYWAVE and USE_CONTRACT are both -24, and CARD_BLOCK_PAYPASS and
      * NO_APPLICATION_PAYWAVE are both -3, so one switch cannot list both names of such a pair as
      * case labels.
      */
     public static final int ANOTHER_INTERFACE_PAYWAVE=-24;
     public static final int ANOTHER_INTERFACE_PAYPASS=-23;
     public static final int CARD_BLOCK_PAYPASS=-3;
     public static final int APPLICATION_BLOCK_PAYWAVE=-2;
     public static final int APPLICATION_BLOCK_PAYPASS=-5;
     public static final int NO_APPLICATION_PAYWAVE=-3;
     public static final int NO_APPLICATION_PAYPASS=-6;
     public static final int NO_DETECT_CARD_COMMAND_ERR_PAYPASS=-2;
     public static final int NO_DETECT_CARD_DATA_ERR_PAYPASS=-4;
     public static final int FAST_CARD_PAYWAVE=-4;
     public static final int CARD_BLOCK_PAYWAVE=-21;
     public static final int USE_CONTRACT=-24;
     public static final int TRY_AGAIN=-34;
     public static final int OTHER_ERROR=52;

    /**
     * Response codes are kept as two-character strings, so they must be compared with equals
     * rather than ==.
     */
    public static final String ARC_APPROVAL_00="00";
    public static final String ARC_APPROVAL_10="10";
    public static final String ARC_APPROVAL_11="11";
    public static final String ARC_REFERRAL_01="01";
    public static final String ARC_REFERRAL_02="02";
    public static final String ARC_OFFLINEAPPROVED="Y1";
    public static final String ARC_OFFLINEDECLINED="Z1";
    public static final String ARC_REFERRALAPPROVED="Y2";
    public static final String ARC_REFERRALDECLINED="Z2";
    public static final String ARC_ONLINEFAILOFFLINEAPPROVED="Y3";
    public static final String ARC_ONLINEFAILOFFLINEDECLINED="Z3";

  /**
   * Callback identifiers sit in one block from 2817 upward, but they are not contiguous or in
   * order: CALLBACK_PINN is 2830 and is listed after 2832.
   */
  public static final int CALLBACK_NOTIFY=2817;
  public static final int CALLBACK_PIN=2818;
  public static final int CALLBACK_AMOUNT=2819;
  public static final int CALLBACK_APPREF=2820;
  public static final int CALLBACK_ONLINE=2821;
  public static final int CALLBACK_ADVICE=2822;
  public static final int CALLBACK_PINRESULT=2823;
  public static final int CALLBACK_UNKNOWNTLV=2824;
  public static final int CALLBACK_VERIFYUSERIDCARD=2825;
  public static final int CALLBACK_OB10=2832;
  public static final int CALLBACK_PINN=2830;
  public static final int CALLBACK_AMEX_OUTCOME=2840;
  public static final int CALLBACK_POLLING_CARD_TIPS=2860;

    public static final int UNABLEONLINE_OFFLINEAPPROVED=5;
    public static final int UNABLEONINE_OFFLINEDECLINED=6;



    /**
     * These PIN_ codes are negative, while the PINRESULT_ codes further down are positive, e.g.
     * cancel is -4 here and 4 there, so the two sets are not interchangeable.
     */
    public static final int PIN_USERCANCEL=-4;
    public static final int PIN_TIMEOUT=-5;
    public static final int PIN_NODATA=-14;
    public static final int PIN_NOTACCEPT=-7;
    public static final int PIN_NOPINPAD=-10;
    public static final int TO_ONLINE=117;
    /**
     * Same value as TO_ONLINE, so the two cannot be told apart.
     */
    public static final int TO_ASYNCONLINE=TO_ONLINE;

    /**
     * Same numbering, 0 to 3, as the ALGORITHM_TYPE_ constants below.
     */
    public static final int ALGORITHM_3DES=0;
    public static final int ALGORITHM_AES=1;
    public static final int ALGORITHM_SM4=2;
    public static final int ALGORITHM_DES=3;

    public static final int TERMINATE_TRANSACTION=4;

    public static final int TRANS_DENIAL=-8;

    public static final int TYPE_CASHBACK=4;
    public static final int TYPE_CashAdvance=1;
    public static final int TYPE_QUERYBALANCE=5;
    /**
     * TYPE_VOID and TYPE_REFUND are both 9.
     */
    public static final int TYPE_VOID=9;
    public static final int TYPE_REFUND=9;
    public static final int TYPE_SALE=2;

    public static final int OFFLINEAPPROVED=1;
    public static final int OFFLINEDECLINED=2;
    public static final int ONLINEAPPROVED=3;
    public static final int ONLINEDECLINED=4;

    public static final int ONLINE_APPROVAL=0;
    public static final int ONLINE_FAILED=1;
    public static final int ONLINE_REFERENCE=2;
    public static final int ONLINE_DECLINE=3;

    public static final int ALGORITHM_TYPE_3DES=0;
    public static final int ALGORITHM_TYPE_AES =1;
    public static final int ALGORITHM_TYPE_SM4 =2;
    public static final int ALGORITHM_TYPE_DES =3;

    public static final int PATH_PBOC=0;
    public static final int PATH_QPBOC=1;
    public static final int PATH_MSD=2;
    public static final int PATH_ECash=3;
    public static final int PATH_MAG=5;
    public static final int PATH_CHIP=6;
    public static final int PATH_AMEX=7;
    public static final int PATH_DISCVOER=8;
    /**
     * PATH_JCB equals PATH_MSD at 2, and the values 4 and 9 are not assigned in this set.
     */
    public static final int PATH_JCB=2;
    public static final int PATH_UNKNOWN=10;
    public static final int PATH_MADA_PAYWAVE=14;
    public static final int PATH_MADA_PAYPASS=11;
    public static final int PATH_PURE=12;
    public static final int PATH_MIR=13;
    public static final int PATH_RUPAY=15;

    // Value definition of KeyType下载类型
    public static final int KEY_IMPORT_TLK = 1;
    public static final int KEY_IMPORT_TMK = 3;
    public static final int KEY_IMPORT_IPEK = 4;
    public static final int KEY_IMPORT_KBPK = 5;
    public static final int KEY_IMPORT_PEK = 8;
    public static final int KEY_IMPORT_DEK = 9;
    public static final int KEY_IMPORT_MAK = 10;
    public static final int KEY_IMPORT_DDEK = 25;
    public static final int KEY_IMPORT_DMAK = 26;

    /**
     * The two card-type schemes number differently: CARDTYPE_ starts contact at 1, while
     * CARD_TYPE_ uses 0 for magnetic stripe and 1 for chip.
     */
    public static final int CARDTYPE_CONTACT=1;
    public static final int CARDTYPE_CONTACTLESS=2;

    public static final int CARD_TYPE_MAG=0;
    public static final int CARD_TYPE_IC=1;
    public static final int CARD_TYPE_PICC=2;

    public static final int PINTYPE_ONLINE=1;
    public static final int PINTYPE_OFFLINE=2;

    public static final int PINRESULT_SUCCESS=0;
    public static final int PINRESULT_CANCEL=4;
    public static final int PINRESULT_TIMEOUT=5;
    public static final int PINRESULT_BYPASS=17;
    public static final int PINRESULT_PINPAD_ERROE=16;  //当前PINPAD设备无法使用

    public static final int PINUPLOAD=0;
    public static final int PINUPLOADLESS=2;
    public static final int TRACKINFO_1 = 1;
    public static final int TRACKINFO_2 = 2;
    public static final int TRACKINFO_3 = 3;

}

// Stand-in for the mPOS SDK's terminal models; toString() gives the Constants.POS_* names.
package com.symevan.enums;

public enum PosModel {
	Z90, Z91
}

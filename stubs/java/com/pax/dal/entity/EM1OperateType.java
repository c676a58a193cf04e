// Stand-in for the PAX DAL MIFARE value operations.
package com.pax.dal.entity;

public enum EM1OperateType {
    INCREMENT,
    DECREMENT
}

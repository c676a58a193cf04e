// Stand-in for the PAX DAL MIFARE key types.
package com.pax.dal.entity;

public enum EM1KeyType {
    TYPE_A,
    TYPE_B
}

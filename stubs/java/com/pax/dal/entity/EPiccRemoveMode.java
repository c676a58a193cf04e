// Stand-in for the PAX DAL contactless card release modes.
package com.pax.dal.entity;

public enum EPiccRemoveMode {
    HALT
}

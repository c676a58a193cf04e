// Stand-in for the PAX DAL contactless reader choice: the terminal's internal reader.
package com.pax.dal.entity;

public enum EPiccType {
    INTERNAL
}

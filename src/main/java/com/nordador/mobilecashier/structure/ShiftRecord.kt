/*
 * Copies the current row of a JDBC result set, which the caller must already have positioned, into
 * fields; a null set leaves the defaults.
 */
package com.nordador.mobilecashier.structure

import java.sql.ResultSet
import java.sql.SQLException
import java.util.Date

class ShiftRecord(rs: ResultSet?) {
    var _id: String? = null
    var _mulai: String? = null
    var _selama: Int = 0
    var _tanggal: Date? = null

    init {
        rs?.let {
            try {
                _id         = rs.getString("id")
                _mulai      = rs.getString("mulai")
                _selama     = rs.getInt("selama")
                _tanggal    = rs.getDate("tanggal")
            } catch (e: SQLException) {
                // On an SQL error, fields read before the failing column keep their values.
                e.printStackTrace()
            }
        }
    }
}

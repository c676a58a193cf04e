/*
 * Builds a record from the current row of a result set, reading only the id, nama, alamat,
 * telepon, enable and keyid columns; the other fields keep their defaults.
 */
package com.nordador.mobilecashier.structure

import java.sql.ResultSet
import java.sql.SQLException
import java.util.Date

class VipInfoRecord(rs: ResultSet) {
    var _adm: String? = null
    var _akhir: Date? = null

    /**
     * @return the _area
     */
    var _area: String? = null
    var _awal: Date? = null

    /**
     * @return the _jenis_langganan
     */
    var _jenis_langganan: Int = 0

    /**
     * @return the _max
     */
    var _max: Int = 0
    var _no_induk: String? = null

    /**
     * @return the _unit_kerja
     */
    var _unit_kerja: String? = null

    var _enable: Boolean? = false
    var _id: String? = null
    var _nama: String? = null
    var _alamat: String? = null
    var _telepon: String? = null
    var _keyid: String? = null

    init {
        try {
            _id = rs.getString("id")
            _nama = rs.getString("nama")
            _alamat = rs.getString("alamat")
            _telepon = rs.getString("telepon")
            // Only the integer 1 gives true. Any other value, including SQL NULL read as 0, gives
            // false. A SQLException on an earlier column leaves _enable at false.
            _enable = if (rs.getInt("enable") == 1) true else false
            _keyid = rs.getString("keyid")
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}

/*
 * Holds software, company and location details read by column name from the current row of a JDBC
 * result set, and is Serializable so an instance can be passed whole.
 */
package com.nordador.mobilecashier.structure

import java.io.Serializable
import java.sql.ResultSet
import java.sql.SQLException

class SoftwareInfoRecord(rs: ResultSet?) : Serializable {
    var namasoft: String? = null
    var versoft: String? = null
    var namasystem: String? = null
    var versystem: String? = null
    var namaperusahaan: String? = null
    var alamat: String? = null
    var telepon: String? = null
    var namalokasi: String? = null
    var alamatlokasi: String? = null
    var cabanglokasi: String? = null

    init {
        // With a null result set every field stays null.
        rs?.let {
            try {
                namasoft = rs.getString("namasoft")
                versoft = rs.getString("versoft")
                namasystem = rs.getString("namasystem")
                versystem = rs.getString("versystem")
                namaperusahaan = rs.getString("namaperusahaan")
                alamat = rs.getString("alamat")
                telepon = rs.getString("telepon")
                namalokasi = rs.getString("namalokasi")
                alamatlokasi = rs.getString("alamatlokasi")
                // The column name has an underscore that the field name lacks.
                cabanglokasi = rs.getString("cabang_lokasi")
            } catch (e: SQLException) {
                // Only printed, so the constructor still returns; fields read before the failing
                // column keep their values and the rest stay null.
                e.printStackTrace()
            }
        }
    }
}

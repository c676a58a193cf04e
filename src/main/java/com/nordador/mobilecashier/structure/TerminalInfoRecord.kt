package com.nordador.mobilecashier.structure

import java.io.Serializable
import java.sql.ResultSet
import java.sql.SQLException
import java.util.Date

/**
 * Copies the nama_pos row rs is currently on. If rs is null, every field keeps its default of 0 or
 * null. After a SQLException, fields set before the failing column keep their values.
 */
class TerminalInfoRecord(rs: ResultSet?) : Serializable {
    var id: String? = null
    var nama: String? = null
    var jenis = 0
    var tanggal: Date? = null
    var lokasi: String? = null
    var gracePeriod = 0
    var manless = 0
    var area: String? = null

    init {
        rs?.let {
            try {
                id = rs.getString("id")
                nama = rs.getString("nama")
                jenis = rs.getInt("jenis")
                tanggal = rs.getDate("tanggal")
                lokasi = rs.getString("lokasi")
                gracePeriod = rs.getInt("grace_period")
                manless = rs.getInt("manless")
                area = rs.getString("area")
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Builds a serializable user record from the current row of a JDBC ResultSet. Missing text becomes
 * empty strings, so the String properties are never null. Null input or a failed read leaves the
 * empty-string and zero defaults in place.
 */
package com.nordador.mobilecashier.structure

import java.io.Serializable
import java.sql.ResultSet
import java.sql.SQLException
import java.util.Date

class UserInfoRecord(rs: ResultSet?) : Serializable {
    var id: String
    var name: String
    var address: String
    /**
     * Both dates are set only when their column is non-NULL. Reading one that was never set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dateOfBird: Date
    lateinit var dateEnroll: Date
    var userName: String
    var password: String
    var enable = 0
    var status = 0
    var gender = 0
    var religion: String
    var phone: String
    var placeOfBird: String
    var nowAddress: String
    var nip: String
    var userLevel: String
    var statusabsen = 0

    init {
        // Kotlin requires these non-null properties to be initialised even when rs is null, hence
        // the defaults before the check.
        id = ""
        name = ""
        address = ""
        userName = ""
        password = ""
        religion = ""
        phone = ""
        placeOfBird = ""
        nowAddress = ""
        nip = ""
        userLevel = ""
        if (rs != null) {
            try {
                id = rs.getString("nomer") ?: ""
                name = rs.getString("nama") ?: ""
                address = rs.getString("alamat") ?: ""
                rs.getDate("tgl_lahir")?.let { dateOfBird = it }
                rs.getDate("tgl_masuk")?.let { dateEnroll = it }
                userName = rs.getString("username") ?: ""
                password = rs.getString("password") ?: ""
                enable = rs.getInt("bisalogin")
                status = rs.getInt("status")
                gender = rs.getInt("jeniskelamin")
                religion = rs.getString("agama") ?: ""
                phone = rs.getString("telepon") ?: ""
                placeOfBird = rs.getString("alamat_lahir") ?: ""
                nowAddress = rs.getString("alamat_sekarang") ?: ""
                nip = rs.getString("nip") ?: ""
                statusabsen = rs.getInt("statusabsen")
                userLevel = rs.getString("level_pegawai") ?: ""
            } catch (ex: SQLException) {
                ex.printStackTrace()
            }
        }
    }
}

/*
 * Reads one row of a JDBC result set, by column name, into a flat record of strings, dates and
 * integers. The result set must be non-null and already positioned on a row by the caller, since
 * the constructor neither moves the cursor nor closes the set. Fields not read from the row keep
 * their null default.
 */
package com.nordador.mobilecashier.structure

import java.sql.ResultSet
import java.sql.SQLException
import java.util.Date

class StikerInfoRecord(rs: ResultSet) {
    var _notrans: String? = null
    var _nama: String? = null
    var _alamat: String? = null
    var _telepon: String? = null
    var _jenis_transaksi: String? = null
    var _awal: Date? = null
    var _harga: Int? = null
    var _keterangan: String? = null
    var _tanggal: Date? = null
    /**
     * Declared val with a null initializer and not assigned in the init block, so this field, like
     * the other val fields here, is never filled from the row.
     */
    val _adm: String? = null
    var _operator: String? = null
    var _akhir: Date? = null
    var _maks: Int? = null
    var _no_id: String? = null
    var _unit_kerja: String? = null
    var _jenis_stiker: Int? = null
    val _no_induk: String? = null
    var _hari_ke: String? = null
    var _jenis_langganan: String? = null
    val _kategori: Int? = null
    var _exit_pass: Int? = null
    var _no_kuitansi: String? = null
    var _tgl_edited: Date? = null
    var _tipe_exit_pass: Int? = null
    val _merk: String? = null
    val _tipe: String? = null
    val _warna: String? = null
    val _tahun: String? = null
    var _seq_code: String? = null
    var _unitno: String? = null
    var _area: String? = null
    var _reserved: Int? = null
    var _batasan_jam: Int? = null
    var _batasan_awal: String? = null
    var _batasan_akhir: String? = null
    var _nopol: String? = null
    var _jenis_mobil: String? = null
    var _jenis_member: String? = null
    var _akses: String? = null
    var _akses_out: String? = null
    var _status: Int? = null

    init {
        // Columns are read in order, and an SQLException stops the sequence: if, for example, the
        // tanggal column is absent, _notrans through _keterangan hold row values while _tanggal
        // onward stay null.
        try {
            _notrans =                rs.getString("notrans")
            _nama =                   rs.getString("nama")
            _alamat =                 rs.getString("alamat")
            _telepon =                rs.getString("telepon")
            _jenis_transaksi =        rs.getString("jenis_transaksi")
            // getDate returns a java.sql.Date, which is a java.util.Date, so it is assigned
            // without conversion.
            _awal =                   rs.getDate("awal")
            // getInt returns 0 for an SQL NULL, so after a successful read an Int? field here is
            // never null; null means the read was not reached.
            _harga =                  rs.getInt("harga")
            _keterangan =             rs.getString("keterangan")
            _tanggal =                rs.getDate("tanggal")
            _operator =               rs.getString("operator")
            _akhir =                  rs.getDate("akhir")
            _maks =                   rs.getInt("maks")
            _no_id =                  rs.getString("no_id")
            _unit_kerja =             rs.getString("unit_kerja")
            _jenis_stiker =           rs.getInt("jenis_stiker")
            _hari_ke =                rs.getString("hari_ke")
            _jenis_langganan =        rs.getString("jenis_langganan")
            _exit_pass =              rs.getInt("exit_pass")
            _no_kuitansi =            rs.getString("no_kuitansi")
            _tgl_edited =             rs.getDate("tgl_edited")
            _tipe_exit_pass =         rs.getInt("tipe_exit_pass")
            _seq_code =               rs.getString("seq_code")
            _unitno =                 rs.getString("unitno")
            _area =                   rs.getString("area")
            _reserved =               rs.getInt("reserved")
            _batasan_jam =            rs.getInt("batasan_jam")
            _batasan_awal =           rs.getString("batasan_awal")
            _batasan_akhir =          rs.getString("batasan_akhir")
            _nopol =                  rs.getString("nopol")
            _jenis_mobil =            rs.getString("jenis_mobil")
            _jenis_member =           rs.getString("jenis_member")
            _akses =                  rs.getString("akses")
            _akses_out =              rs.getString("akses_out")
            _status =                 rs.getInt("status")
        } catch (e: SQLException) {
            // The error is only printed, so the constructor still completes and returns a partly
            // filled record.
            e.printStackTrace()
        }
    }
}

/*
 * Maps one row of a parking-transaction query onto a mutable Serializable object. The constructor
 * reads the ResultSet's current row by column label, so the caller must already have moved the
 * cursor onto a row. Passing null yields an object with every field at its declared default.
 * Fields are public vars, so values loaded here can be overwritten later, except the two with
 * private setters.
 */
package com.nordador.mobilecashier.structure

import java.io.Serializable
import java.sql.ResultSet
import java.sql.SQLException

/**
 * rs is a constructor parameter, not a property, so the ResultSet is not kept and takes no part in
 * serialization; only the fields below are written.
 */
class ParkingTransaction(rs: ResultSet?): Serializable {

    var transactionId: String? = null
    var noPolisi: String? = null
    /**
     * Int fields come from getInt, which returns 0 for SQL NULL, so a zero here can mean either a
     * stored 0 or a missing value.
     */
    var status: Int = 0
    var idKendaraan: String? = null
    var idOpMasuk: String? = null
    /**
     * idOpKeluar, idShiftMasuk and idShiftKeluar are not read in init and stay null unless
     * assigned later.
     */
    var idOpKeluar: String? = null
    var idShiftMasuk: String? = null
    var idShiftKeluar: String? = null
    var idPintuMasuk: String? = null
    var idPintuKeluar: String? = null
    var waktuMasuk: java.sql.Timestamp? = null
    var waktuKeluar: java.sql.Timestamp? = null
    var statusTransaksi: String? = null
    var bayarMasuk: Int = 0
    var bayarKeluar: Int = 0
    var _sinkron: Int = 0
    var _adm: String? = null
    var _alasan: String? = null
    var pmLogin: java.sql.Timestamp? = null
    var pkLogin: java.sql.Timestamp? = null
    var _upload: Int = 0
    var _manual: Int = 0
    var _veri_kode: String? = null
    var _veri_check: Int = 0
    var _veri_adm: String? = null
    var _veri_date: java.sql.Timestamp? = null
    var _denda: Int = 0
    var _extra_bayar: Int = 0
    var noBarcode: String? = null
    var _jenis_langganan: String? = null
    var _post_pay: Int = 0
    var _reff_kode: String? = null
    var _valet_adm: String? = null
    var _waktu_valet: java.sql.Timestamp? = null
    var _valet_charge: Int = 0
    var _valet_ops: String? = null
    var _valet_nopol: String? = null
    var _login_waktu_valet: java.sql.Timestamp? = null
    var _cara_bayar: Int = 0
    var _unit_member: String? = null
    var _reserved: Int = 0
    var _no_voucher: String? = null
    var _seri_voucher: String? = null
    var _no_access_in: String? = null
    var _no_access_out: String? = null
    var _inap: Int = 0
    var _seq_in: Int = 0
    var _seq_out: Int = 0
    /**
     * Image columns are loaded as raw bytes through getBytes; a NULL column leaves the field null.
     */
    var picBodyMasuk: ByteArray? = null
    var picDriverMasuk: ByteArray? = null
    var picNoPolMasuk: ByteArray? = null
    var picBodyKeluar: ByteArray? = null
    var picDriverKeluar: ByteArray? = null
    var picNoPolKeluar: ByteArray? = null
    /**
     * From here down, only tanggal is filled by init; the other fields keep null or 0 unless
     * assigned after construction.
     */
    var no_kartu: String? = null
    var mid_bank: String? = null
    var tid_bank: String? = null
    var rep_content: String? = null
    var tanggal: java.sql.Timestamp? = null
    var saldo: Int = 0
    /**
     * _kategori and _jenis_system can only be set from inside this class.
     */
    var _kategori: String? = null
        private set
    var card_bank: String? = null
    var balance: Int = 0
    var _jenis_system: String? = null
        private set

    init {
        if (rs != null) {
            // Each read may throw SQLException, for example on a column label the result set
            // lacks; the single catch below stops loading at that point, so fields assigned before
            // the failing read keep their values and the rest keep their defaults.
            try {
                transactionId = rs.getString("id")
                noPolisi = rs.getString("no_pol")
                status = rs.getInt("status")
                idKendaraan = rs.getString("id_kendaraan")
                idOpMasuk = rs.getString("id_op_masuk")
                idPintuMasuk = rs.getString("id_pintu_masuk")
                idPintuKeluar = rs.getString("id_pintu_keluar")
                // waktuX is reused as scratch for every timestamp column. Each non-null value is
                // copied into a new Timestamp built from getTime(), which keeps whole milliseconds
                // only: a value with nanos 123456789 becomes one with nanos 123000000.
                var waktuX = rs.getTimestamp("waktu_masuk")
                if (waktuX != null) {
                    waktuMasuk = java.sql.Timestamp(waktuX.time)
                }
                waktuX = rs.getTimestamp("waktu_keluar")
                if (waktuX != null) {
                    waktuKeluar = java.sql.Timestamp(waktuX.time)
                }
                statusTransaksi = rs.getString("status_transaksi")
                bayarMasuk = rs.getInt("bayar_masuk")
                bayarKeluar = rs.getInt("bayar_keluar")
                _sinkron = rs.getInt("sinkron")
                _adm = rs.getString("adm")
                _alasan = rs.getString("alasan")
                waktuX = rs.getTimestamp("pmlogin")
                if (waktuX != null) {
                    pmLogin = java.sql.Timestamp(waktuX.time)
                }
                waktuX = rs.getTimestamp("pklogin")
                if (waktuX != null) {
                    pkLogin = java.sql.Timestamp(waktuX.time)
                }
                _upload = rs.getInt("upload")
                _manual = rs.getInt("manual")
                _veri_kode = rs.getString("veri_kode")
                _veri_check = rs.getInt("veri_check")
                _veri_adm = rs.getString("veri_adm")
                waktuX = rs.getTimestamp("veri_date")
                if (waktuX != null) {
                    _veri_date = java.sql.Timestamp(waktuX.time)
                }
                _denda = rs.getInt("denda")
                _extra_bayar = rs.getInt("extra_bayar")
                noBarcode = rs.getString("no_barcode")
                _jenis_langganan = rs.getString("jenis_langganan")
                _post_pay = rs.getInt("post_pay")
                _reff_kode = rs.getString("reff_kode")
                _valet_adm = rs.getString("valet_adm")
                waktuX = rs.getTimestamp("waktu_valet")
                if (waktuX != null) {
                    _waktu_valet = java.sql.Timestamp(waktuX.time)
                }
                _valet_charge = rs.getInt("valet_charge")
                _valet_ops = rs.getString("valet_ops")
                _valet_nopol = rs.getString("valet_nopol")
                waktuX = rs.getTimestamp("login_waktu_valet")
                if (waktuX != null) {
                    _login_waktu_valet = java.sql.Timestamp(waktuX.time)
                }
                _cara_bayar = rs.getInt("cara_bayar")
                _unit_member = rs.getString("unit_member")
                _reserved = rs.getInt("reserved")
                _no_voucher = rs.getString("no_voucher")
                _seri_voucher = rs.getString("seri_voucher")
                _no_access_in = rs.getString("no_access_in")
                _no_access_out = rs.getString("no_access_out")
                _inap = rs.getInt("inap")
                _seq_in = rs.getInt("seq_in")
                _seq_out = rs.getInt("seq_out")
                picBodyMasuk = rs.getBytes("pic_body_masuk")
                picDriverMasuk = rs.getBytes("pic_driver_masuk")
                picNoPolMasuk = rs.getBytes("pic_no_pol_masuk")
                picBodyKeluar = rs.getBytes("pic_body_keluar")
                picDriverKeluar = rs.getBytes("pic_driver_keluar")
                picNoPolKeluar = rs.getBytes("pic_no_pol_keluar")
                // tanggal is the last column read, so a failure on any earlier read leaves it null
                // even when the row has a date.
                waktuX = rs.getTimestamp("tanggal")
                if (waktuX != null) {
                    tanggal = java.sql.Timestamp(waktuX.time)
                }
            }catch (e: SQLException) {
                // The exception is only printed, not rethrown, so an SQLException never escapes
                // the constructor and the caller may receive a partly filled object.
                e.printStackTrace()
            }
        }
    }
}

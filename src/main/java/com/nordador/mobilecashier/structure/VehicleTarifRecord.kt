/*
 * Copies one row of a tariff query result into a mutable record of per-vehicle tariff settings.
 * The constructor reads each column by label from the row the ResultSet cursor already points at,
 * so the caller must position the cursor first, for example with next(). A null ResultSet leaves
 * every field at its declared default of 0, null or false. After construction the fields are plain
 * vars that other code reads or overwrites directly.
 */
package com.nordador.mobilecashier.structure

import java.sql.ResultSet
import java.sql.SQLException
import java.util.Date

class VehicleTarifRecord(rs: ResultSet?) {
    var _min_time_tarif_member = 0
    var _start_time_member: String? = null
    var _stop_time_member: String? = null
    var _type_tarif_member = 0
    var vehicleId: String? = null // id_mobil

    /**
     * @return the tarif
     */
    var tarif = 0

    /**
     * @return the tarifInterval
     */
    var tarifInterval = 0
    var _interval = 0

    var _waktu_tarif = 0
    var _waktu_gratis = 0

    var _bayar_dimuka: Boolean = false

    var _denda = 0
    var _maksimum = 0
    var _tanggal: Date? = null
    var _tarif2 = 0
    var _waktu2 = 0
    var _tarif_period = 0

    var _max_per_hari = 0
    var _min_per_hari = 0
    var _time_base: Boolean = false

    var _tarif_inap = 0
    var _batas_min_inap: String? = null
    var _max_kena_charge: String? = null
    var _tarif_member = 0
    var _tarif_voucher = 0
    var _voucher_frek = 0
    var _voucher_time = 0
    var _voucher_base = 0
    var _voucher_base_time = 0
    var _asuransi_incl = 0
    var _denda_only_casual = 0
    var _frek_interval = 0
    var _frek_waktu2 = 0
    var _free_for_validasi = 0

    var _time_base_maks = 0
    var _free_pos_default = 0
    var _tarif_valet = 0
    var _tarif3 = 0
    var _waktu3 = 0
    var _frek_waktu3 = 0
    var _denda_member = 0
    var _valet_extra_time = 0
    var _extra_charge_value = 0
    var _extra_charge_time = 0

    /**
     * @return the _denda_only
     */
    var _denda_only: Int = 0

    init {
        if (rs != null) try {
            // A column label not present in the result raises SQLException, which skips every
            // later assignment in this block and leaves those fields at their defaults.
            vehicleId = rs.getString("id_mobil")
            // JDBC getInt returns 0 for SQL NULL, so an empty column cannot be told apart from a
            // stored zero here or in any later getInt call.
            tarif = rs.getInt("tarif")
            tarifInterval = rs.getInt("tarif_interval")
            _interval = rs.getInt("interval")

            _waktu_tarif = rs.getInt("waktu_tarif")
            _waktu_gratis = rs.getInt("waktu_gratis")

            // Only the integer 1 becomes true; 0, 2 or SQL NULL (read as 0) all give false.
            _bayar_dimuka = if (rs.getInt("bayar_dimuka") == 1) true else false
            _denda = rs.getInt("denda")
            _maksimum = rs.getInt("maksimum")
            // getDate returns a java.sql.Date, a subclass of java.util.Date, or null for SQL NULL.
            _tanggal = rs.getDate("tanggal")
            _tarif2 = rs.getInt("tarif2")
            _waktu2 = rs.getInt("waktu2")
            _tarif_period = rs.getInt("tarif_period")

            _max_per_hari = rs.getInt("max_per_hari")
            _min_per_hari = rs.getInt("min_per_hari")
            _time_base = if (rs.getInt("time_base") == 1) true else false

            _tarif_inap = rs.getInt("tarif_inap")
            // These two columns are read as strings, so SQL NULL stays null and no numeric
            // conversion happens here.
            _batas_min_inap = rs.getString("batas_min_inap")
            _max_kena_charge = rs.getString("max_kena_charge")

            _tarif_member = rs.getInt("tarif_member")
            _tarif_voucher = rs.getInt("tarif_voucher")
            _voucher_frek = rs.getInt("voucher_frek")
            _voucher_time = rs.getInt("voucher_time")
            _voucher_base = rs.getInt("voucher_base")
            _voucher_base_time = rs.getInt("voucher_base_time")
            _asuransi_incl = rs.getInt("asuransi_incl")

            _denda_only_casual = rs.getInt("denda_only_casual")
            _frek_interval = rs.getInt("frek_interval")
            _frek_waktu2 = rs.getInt("frek_waktu2")
            _free_for_validasi = rs.getInt("free_for_validasi")
            _time_base_maks = rs.getInt("time_base_maks")
            _free_pos_default = rs.getInt("free_pos_default")

            _tarif_valet = rs.getInt("tarif_valet")
            _tarif3 = rs.getInt("tarif3")
            _waktu3 = rs.getInt("waktu3")
            _frek_waktu3 = rs.getInt("frek_waktu3")
            _denda_member = rs.getInt("denda_member")
            _valet_extra_time = rs.getInt("valet_extra_time")

            _extra_charge_value = rs.getInt("extra_charge_value")
            _extra_charge_time = rs.getInt("extra_charge_time")

            _denda_only = rs.getInt("denda_only")
        } catch (e: SQLException) {
            // The exception is only printed, so the caller still receives a partly filled object.
            e.printStackTrace()
        }
    }
}

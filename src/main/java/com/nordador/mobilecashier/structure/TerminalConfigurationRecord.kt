/*
 * Copies one database row from a JDBC ResultSet into mutable properties that hold terminal
 * settings, prefixes and receipt footers. The constructor reads only the row the cursor already
 * points at, so the caller must call next() first and still owns closing the ResultSet. Values are
 * copied once at construction, so later changes to the row are not reflected. Passing null gives
 * an object with every property at its declared default of 0 or null.
 */
package com.nordador.mobilecashier.structure

import java.sql.ResultSet
import java.sql.SQLException

class TerminalConfigurationRecord(rs: ResultSet?) {
    var prefix: String? = null
    var maxNopolAvail = 0
    var maxNopol = 0
    var message = 0
    var infoMember = 0
    var ploting = 0
    var infoVolume = 0
    val MaxMemberOnaTime = 0
    var loginAtime = 0
    var tiketMasalah = 0
    var warningMember = 0
    var startWarningMember = 0
    var addBarcodeStrukIn = 0
    var cekMobilMasalah = 0
    var overwrite = 0
    var noReinput = 0
    var posForAnyKode = 0
    var anyKode: String? = null
    var confirmInput = 0
    var aksesForReprint = 0
    var noInputNotrans = 0
    var onlyInputAnyDigit = 0
    var anyDigit = 0
    var inputNotransOnlyOpenGate = 0
    var maxInputNotrans = 0
    var maxInputNotransValue = 0
    var autoprintStruk = 0
    var reprintStrukActiv = 0
    var noReinputOut = 0
    var shortcutKode: String? = null
    var footer1: String? = null
    var footer2: String? = null
    var cetakTambahan: String? = null
    var ouc = 0
    var oucTipeBarcode = 0
    var footer3: String? = null
    var footer4: String? = null
    var kendValid: String? = null
    var swapable = 0
    var manualBgEnable = 0
    var falidasiInstant = 0
    var printTotalNol = 0
    var vericodeUnix = 0
    var limitValidasi = 0
    var formDenda = 0
    var customerCounter = 0
    var disableManual = 0
    var showPrintCounter = 0
    var detailMuatan = 0

    /**
     * Columns are read by name, in the order written. A missing column name or a closed ResultSet
     * raises SQLException at that step.
     */
    init {
        if (rs != null) {
            try {
                // getString returns null for an SQL NULL, so the String? properties can stay null
                // even after a successful read.
                prefix = rs.getString("prefix")
                // getInt returns 0 for an SQL NULL, so a NULL column and a stored 0 look the same
                // here.
                maxNopolAvail = rs.getInt("max_nopol_avail")
                maxNopol = rs.getInt("max_nopol")
                message = rs.getInt("message")
                infoMember = rs.getInt("info_member")
                ploting = rs.getInt("ploting")
                infoVolume = rs.getInt("info_volume")
                loginAtime = rs.getInt("login_a_time")
                tiketMasalah = rs.getInt("tiket_masalah")
                warningMember = rs.getInt("warning_member")
                startWarningMember = rs.getInt("start_warning_member")
                addBarcodeStrukIn = rs.getInt("add_barcode_struk_in")
                cekMobilMasalah = rs.getInt("cek_mobil_masalah")
                overwrite = rs.getInt("overwrite")
                noReinput = rs.getInt("no_reinput")
                posForAnyKode = rs.getInt("pos_for_any_kode")
                anyKode = rs.getString("any_kode")
                confirmInput = rs.getInt("confirm_input")
                aksesForReprint = rs.getInt("akses_for_reprint")
                noInputNotrans = rs.getInt("no_input_notrans")
                onlyInputAnyDigit = rs.getInt("only_input_any_digit")
                anyDigit = rs.getInt("any_digit")
                inputNotransOnlyOpenGate = rs.getInt("input_notrans_only_open_gate")
                maxInputNotrans = rs.getInt("max_input_notrans")
                maxInputNotransValue = rs.getInt("max_input_notrans_value")
                autoprintStruk = rs.getInt("autoprint_struk")
                reprintStrukActiv = rs.getInt("reprint_struk_activ")
                noReinputOut = rs.getInt("no_reinput_out")
                shortcutKode = rs.getString("shortcut_kode")
                footer1 = rs.getString("footer1")
                footer2 = rs.getString("footer2")
                cetakTambahan = rs.getString("cetak_tambahan")
                ouc = rs.getInt("ouc")
                oucTipeBarcode = rs.getInt("ouc_tipe_barcode")
                footer3 = rs.getString("footer3")
                footer4 = rs.getString("footer4")
                kendValid = rs.getString("kend_valid")
                swapable = rs.getInt("swapable")
                manualBgEnable = rs.getInt("manual_bg_enable")
                falidasiInstant = rs.getInt("falidasi_instant")
                printTotalNol = rs.getInt("print_total_nol")
                vericodeUnix = rs.getInt("vericode_unix")
                limitValidasi = rs.getInt("limit_validasi")
                formDenda = rs.getInt("form_denda")
                customerCounter = rs.getInt("customer_counter")
                disableManual = rs.getInt("disable_manual")
                showPrintCounter = rs.getInt("show_print_counter")
                detailMuatan = rs.getInt("detail_muatan")
            } catch (ex: SQLException) {
                ex.printStackTrace()
            }
        }
    }
}

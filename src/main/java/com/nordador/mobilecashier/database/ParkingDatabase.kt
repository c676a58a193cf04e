/*
 * Wraps one PostgreSQL JDBC connection for a parking cashier terminal. It reads terminal settings,
 * users, vehicle tariffs, shifts and subscriptions, and writes parking transactions and login log
 * rows. connect must succeed before any other method runs, because every query dereferences the
 * shared pgConn with !!. Each query opens its own scroll-insensitive, read-only statement, calls
 * last() to test whether any row came back, and builds a record object from the row under the
 * cursor. Failures come back as null, false, -1 or an empty list, with the reason left in
 * connMessage.
 */
package com.nordador.mobilecashier.database

import android.util.Log
import com.nordador.mobilecashier.structure.ParkingTransaction
import com.nordador.mobilecashier.structure.ShiftRecord
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.StikerInfoRecord
import com.nordador.mobilecashier.structure.TerminalConfigurationRecord
import com.nordador.mobilecashier.structure.TerminalInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.structure.VehicleTarifRecord
import com.nordador.mobilecashier.structure.VipInfoRecord
import java.io.ByteArrayInputStream
import java.io.IOException
import java.sql.Connection
import java.sql.Date
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Statement
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Properties

class ParkingDatabase
{
    // Holds the text of the most recent not-found case or SQLException message. Nothing in this
    // class ever resets it, so a success leaves an older message in place, and callers should read
    // it only after a failure result.
    var connMessage:String="";
    // Stays null until connect succeeds. Every query uses !!, so calling one earlier throws
    // NullPointerException, which the SQLException handlers do not catch.
    private var pgConn: Connection? =null;
    init
    {
        try
        {
            // Registers the PostgreSQL driver with DriverManager by loading its class. If the
            // class is absent, the trace is printed and construction still completes, and connect
            // then fails.
            Class.forName("org.postgresql.Driver");
        }
        catch (e:ClassNotFoundException)
        {
            println("Where is your PostgreSQL JDBC Driver? Include in your library path!");
            e.printStackTrace();
        }
    }

    fun connect(host:String, port:String, dbname:String, username:String, pwd:String):Boolean
    {
        var conn:Boolean=false;
        try {
            var jdbcURL = String.format(Locale.getDefault(), "jdbc:postgresql://%s:%s/%s",
                host,
                port,
                dbname);

            Log.d("TAG-URL", jdbcURL);
            // The credentials go in Properties rather than the URL, so the URL logged above
            // contains no password.
            var propsPG = Properties();
            propsPG.setProperty("user",username);
            propsPG.setProperty("password",pwd);
            // Replaces pgConn without closing any connection opened by an earlier call.
            pgConn = DriverManager.getConnection(jdbcURL,propsPG);
            conn=true;
        }
        catch (e:Exception)
        {
            e.printStackTrace();
        }
        return conn;
    }

    // Closes the connection but keeps the reference, so later queries reach a closed connection,
    // get an SQLException, and report it through connMessage.
    fun disconnect()
    {
        pgConn?.close();
    }

    // Asks the database for now() cast to a timestamp without time zone. Shift matching therefore
    // uses the server clock, not the device clock. Returns null and sets connMessage on failure.
    fun getServerTime():Timestamp?
    {
        var serverTime:Timestamp? =null;
        var myStmt:Statement?=null;
        try {
            myStmt = pgConn!!.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            val myRs = myStmt.executeQuery("select now()::TIMESTAMP as tanggal");
            // last() returns false on an empty result, which is how every method here detects "no
            // row". On success it leaves the cursor on a row the getters can read.
            if (myRs.last()){
                serverTime = myRs.getTimestamp("tanggal");
            }
            else
                connMessage="get Date failed";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            // This close can repeat the one in the try block. Under JDBC, closing an already
            // closed Statement has no effect, and this call also covers the path where an
            // exception skipped that earlier close.
            myStmt?.close();
        }
        return serverTime;
    }

    // Reads the newest softseting row, chosen by tanggal descending with limit 1, into a
    // SoftwareInfoRecord. Returns null when the table is empty.
    fun loadSoftwareinfo():SoftwareInfoRecord?
    {
        var info:SoftwareInfoRecord?=null;
        var myStmt:Statement?=null;
        try {
            myStmt = pgConn!!.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            val myRs = myStmt.executeQuery("select * from softseting order by tanggal desc limit 1");
            if (myRs.last()){
                info = SoftwareInfoRecord(myRs);
            }
            else
                connMessage="Invalid Software Info";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Lists the posts in nama_pos whose jenis equals tipe and whose manless is 0, ordered by id.
    // Each map carries only "id" and "nama", even though the query selects more columns. An empty
    // result gives an empty list and leaves connMessage unchanged.
    fun getPos(tipe:Int):List<Map<String,Any?>>
    {
        var data:MutableList<Map<String,Any?>> = mutableListOf();

        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement("select id, nama, jenis, tanggal, lokasi, " +
                "grace_period, manless, area from nama_pos where jenis=? and manless=0 order by id",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setInt(1, tipe);
            val myRs = myStmt.executeQuery();
            // The row count comes from moving to the last row and reading its row number. For
            // example, with 3 rows, row is 3, first() rewinds, and the loop reads rows 1 to 3,
            // calling next() after each.
            if (myRs.last()){
                val it = myRs.row;
                if (it > 0){
                    myRs.first();
                    // Uses the count taken from last() instead of looping on next(). The final
                    // next() steps past the last row, which is harmless because nothing is read
                    // after it.
                    for (i in 0 until it) {
                        val clsData:MutableMap<String,Any?> = mutableMapOf();
                        clsData["id"] = myRs.getString("id");
                        clsData["nama"] = myRs.getString("nama");
                        data.add(clsData);
                        myRs.next();
                    }
                }
            }
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return data;
    }

    // Loads the nama_pos row whose id matches idPos into a TerminalInfoRecord. If more than one
    // row matched, the record is built from the last one.
    fun loadPosInfo(idPos:String?):TerminalInfoRecord?
    {
        var info:TerminalInfoRecord?=null;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement("select * from nama_pos where id=?",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            // A null idPos binds SQL NULL, and "id = NULL" matches no row, so the result is null
            // with connMessage "Invalid Terminal ID".
            myStmt.setString(1,idPos);
            val myRs = myStmt.executeQuery();
            if (myRs.last()){
                info = TerminalInfoRecord(myRs);
            }
            else
                connMessage="Invalid Terminal ID";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Same lookup pattern as loadPosInfo, keyed on config_pos.id_pos. It sets the same "Invalid
    // Terminal ID" message, so a caller cannot tell from connMessage alone which of the two
    // lookups failed.
    fun loadPosConfigurationInfo(idPos:String?):TerminalConfigurationRecord?
    {
        var info:TerminalConfigurationRecord?=null;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement("select * from config_pos where id_pos=?",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1,idPos);
            val myRs = myStmt.executeQuery();
            if (myRs.last()){
                info = TerminalConfigurationRecord(myRs);
            }
            else
                connMessage="Invalid Terminal ID";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Lists every jenis_mobil row as a map with "id", "nama" and the integer "orang".
    fun getVehicles():List<Map<String,Any?>>
    {
        var data:MutableList<Map<String,Any?>> = mutableListOf();
        var myStmt:Statement?=null;
        try {
            myStmt = pgConn!!.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            val myRs = myStmt.executeQuery("select id, nama, tanggal, short_cut, orang, validasi, need_access from jenis_mobil ;");
            if (myRs.last()){
                val it = myRs.row;
                if (it > 0){
                    myRs.first();
                    for (i in 0 until it) {
                        val clsData: MutableMap<String, Any?> = mutableMapOf();
                        // The map's "id" key holds the short_cut column, not the table's id
                        // column. Callers that pass this value on as a vehicle id are passing
                        // short_cut.
                        clsData["id"] = myRs.getString("short_cut");
                        clsData["nama"] = myRs.getString("nama");
                        clsData["orang"] = myRs.getInt("orang");
                        data.add(clsData);
                        myRs.next();
                    }
                }
            }
            else
                connMessage="Invalid Terminal ID";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return data;
    }

    // Checks the credentials against pegawai rows where bisalogin and status are both 1. On a
    // match, it inserts the nomer column at index 0 of userId, so the caller's list acts as an
    // out-parameter.
    fun isValidUser(uname:String, password:String, userId:MutableList<String>):Boolean
    {
        var isValid:Boolean=false;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement(
                "select nomer, nama from pegawai where username=? and password=? and bisalogin=? and status=?",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1,uname);
            // The password is compared exactly as given, so it must already be in whatever form
            // the pegawai.password column stores.
            myStmt.setString(2,password);
            myStmt.setInt(3,1);
            myStmt.setInt(4,1);
            var myRs = myStmt.executeQuery();
            if (myRs.last()){
                val id = myRs.getString("nomer") ;
                // add(0, …) shifts any existing entries right instead of replacing them. After two
                // successful calls on the same list, index 0 holds the newer id.
                userId.add(0, id);
                isValid=true;
            }
            else
                connMessage="Invalid User ID";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return isValid;
    }

    // Loads the full pegawai row for nomer = userId, but only while bisalogin and status are both
    // 1. A disabled user therefore returns null here even if isValidUser succeeded earlier.
    fun loadCurrentUserInfo(userId:String):UserInfoRecord?
    {
        var info:UserInfoRecord? = null;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement(
                "select nomer, nama, alamat, tgl_lahir, tgl_masuk, username, password, bisalogin, " +
                        "status, jeniskelamin, agama, telepon, alamat_lahir, alamat_sekarang, " +
                        "nip, statusabsen, level_pegawai from pegawai where nomer=? and " +
                        "bisalogin=? and status=?",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1, userId);
            myStmt.setInt(2, 1);
            myStmt.setInt(3, 1);
            var myRs = myStmt.executeQuery();
            if (myRs.last()){
                info = UserInfoRecord(myRs);
            }
            else
                connMessage="Invalid User ID";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Reports whether any transaksi_parkir row with status 1 has a no_pol or no_barcode exactly
    // equal to the argument. One string is tested against both columns, so a plate number works as
    // well as a barcode.
    fun loadOpenTransaction(noBarcode:String):Boolean
    {
        var isExist:Boolean=false;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement(
                "select id, no_pol, waktu_masuk from transaksi_parkir " +
                        "where status=1 and ((no_pol=?) or (no_barcode=?))",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1, noBarcode);
            myStmt.setString(2, noBarcode);
            var myRs = myStmt.executeQuery();
            if (myRs.last()){
                isExist=true;
            }
            else
                connMessage=noBarcode + " Transaksi Tidak Ditemukan";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return isExist;
    }

    // Matches the leading part of the plate number or the barcode
    fun loadTransaction(noBarcode:String,result:MutableList<ParkingTransaction>):Boolean
    {
        // isExist turns true only when a row is found. On a short input, no match or an
        // SQLException it stays false, and connMessage says which case occurred.
        var isExist:Boolean=false;

        // Inputs under 6 characters are rejected before any query, so a short prefix cannot match
        // many rows. "B123" gives false and "B123 Terlalu Pendek".
        if( noBarcode.length >= 6 ) {
            var myStmt:PreparedStatement?=null;
            try {
                // The prefix length is bound as a parameter. For "B1234X" the query compares the
                // first 6 characters of no_pol and of no_barcode with "B1234X". Unlike
                // loadOpenTransaction, this does not filter on status.
                myStmt = pgConn!!.prepareStatement(
                    "select * from transaksi_parkir " +
                            "where substring( no_pol for ?)=? or substring( no_barcode for ?)=?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
                myStmt.setInt(1, noBarcode.length);
                myStmt.setString(2, noBarcode);
                myStmt.setInt(3, noBarcode.length);
                myStmt.setString(4, noBarcode);
                var myRs = myStmt.executeQuery();
                // With several matches, the one added is whichever row sorts last. The query has
                // no ORDER BY, so that order is not fixed. At most one transaction is ever added
                // to result.
                if (myRs.last()) {
                    result.add(ParkingTransaction(myRs));
                    isExist = true;
                } else
                    connMessage = noBarcode + " Transaksi Tidak Ditemukan";
                // release resources
                myRs.close();
                myStmt.close();
            } catch (e: SQLException) {
                println("Connection Failed! Check output console");
                e.printStackTrace();
                connMessage = e.message!!;
            } finally {
                myStmt?.close();
            }
        }
        else {
            connMessage = noBarcode + " Terlalu Pendek";
        }
        return isExist;
    }

    // Looks up cara_bayar with the same prefix rule as loadTransaction. The -1 start value is
    // returned unchanged for a short input, no match or an SQLException.
    fun checktransactionPayType(noBarcode:String):Int
    {
        var cara_bayar = -1 ;

        if( noBarcode.length >= 6 ) {
            var myStmt:PreparedStatement?=null;
            try {
                myStmt = pgConn!!.prepareStatement(
                    "select cara_bayar from transaksi_parkir " +
                            "where substring( no_pol for ?)=? or substring( no_barcode for ?)=?",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY
                );
                myStmt.setInt(1, noBarcode.length);
                myStmt.setString(2, noBarcode);
                myStmt.setInt(3, noBarcode.length);
                myStmt.setString(4, noBarcode);
                var myRs = myStmt.executeQuery();
                if (myRs.last())
                {
                    // Reads the last matching row, so with duplicate prefixes the pay type may
                    // come from a different transaction than a separate loadTransaction call
                    // returns.
                    cara_bayar = myRs.getInt("cara_bayar");
                } else
                    connMessage = noBarcode + " Transaksi Tidak Ditemukan";
                // release resources
                myRs.close();
                myStmt.close();
            } catch (e: SQLException) {
                println("Connection Failed! Check output console");
                e.printStackTrace();
                connMessage = e.message!!;
            } finally {
                myStmt?.close();
            }
        }
        else {
            connMessage = noBarcode + " Terlalu Pendek";
        }

        return cara_bayar;
    }

    // Loads the tarif row for id_mobil = vehicleId. When several tarif rows share the id, the
    // record is built from the last row returned.
    fun loadVehivcleTarifInfo(vehicleId:String?):VehicleTarifRecord?
    {
        var info:VehicleTarifRecord? = null;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement(
                "select * from tarif where id_mobil=?",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1, vehicleId);
            var myRs = myStmt.executeQuery();
            if (myRs.last()){
                info = VehicleTarifRecord(myRs);
            }
            else
                connMessage="Invalid Vehicle ID for tarif";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Loads the shift row whose id equals shiftId.
    fun getShift(shiftId:String):ShiftRecord?
    {
        var info:ShiftRecord? = null;
        var myStmt:PreparedStatement?=null;
        try {
            val strSQL = "select * from shift where id=?";
            myStmt = pgConn!!.prepareStatement(
                strSQL,
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1, shiftId);
            val myRs = myStmt.executeQuery();
            if (myRs.last()){
                // Unlike the other single-row loaders, this one rewinds to the first row after
                // checking, so with duplicate ids the first row returned is used.
                myRs.first();
                info = ShiftRecord(myRs);
            }
            else
                connMessage="Invalid Shift";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Finds the shift whose start lies within its duration ("selama" minutes) before server time,
    // retrying with the previous day's start times; falls back to the first shift. Null when the
    // shift table is empty or the query fails (connMessage tells which).
    fun getCurrentShift(shiftLogin:MutableList<Date>):ShiftRecord?
    {
        // Server time is read first and every start time below is compared with it. If
        // getServerTime fails, !! throws NullPointerException before any shift is read, and that
        // exception is not caught here. shiftLogin must already hold an element, because index 0
        // is assigned and never appended.
        var dt:java.util.Date = getServerTime()!!;
        var shif:ShiftRecord? = null;
        var myStmt:Statement?=null;
        try {
            myStmt = pgConn!!.createStatement(
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            // Shifts are scanned in id order, so when shift windows overlap, the one with the
            // lowest id wins.
            val myRs = myStmt.executeQuery("select * from shift order by id");
            if (myRs.last()){
                var dtSrv:java.util.Date = dt;
                var isFounded:Boolean ;
                // The mulai text is appended to the date part of the server time and parsed as
                // "yyyy-MM-dd HH:mm" in the device's default time zone, which gives that shift's
                // start on a given calendar day.
                val dtFormatTgl = SimpleDateFormat("yyyy-MM-dd", Locale.US);
                val dtFormatTglJam = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                var dt1: Calendar = Calendar.getInstance();

                myRs.first();
                var tglStrs = dtFormatTgl.format(dt);
                var sConvertedDate = "$tglStrs ${myRs.getString("mulai")}";
                // If parsing fails, dtSrv keeps its previous value: here the server time itself,
                // which gives mnt = 0 and counts as inside the first shift.
                try { dtSrv = dtFormatTglJam.parse(sConvertedDate)!!; } catch (e1:ParseException){
                    e1.printStackTrace();
                }

                // Elapsed minutes from the shift start, truncated by integer division. With server
                // time 07:30 and mulai "06:00", mnt = 90, which is inside the shift when selama is
                // 480, because the test is 0 <= mnt < selama.
                var mnt = (dt.time - dtSrv.time)/60000;
                isFounded = if (mnt >= 0 && mnt < myRs.getInt("selama")) (true) else (false);
                if (isFounded) shiftLogin[0] = Date(dtSrv.time);
                // Stops on the first match, leaving the cursor on that shift's row so that
                // ShiftRecord at the end reads the matching shift.
                while (!isFounded && !myRs.isLast()){
                    myRs.next();
                    sConvertedDate = "$tglStrs ${myRs.getString("mulai")}";
                    // In this loop a parse failure sets dtSrv to the server time, so a row with
                    // unreadable mulai matches with mnt = 0.
                    try { dtSrv = dtFormatTglJam.parse(sConvertedDate)!!; } catch (e1:ParseException){
                        e1.printStackTrace();
                        dtSrv = dt;
                    }
                    mnt = (dt.time - dtSrv.time)/60000;
                    if (mnt >= 0 && mnt < myRs.getInt("selama")) {
                        isFounded = true;
                        shiftLogin[0] = Date(dtSrv.time);
                        break;
                    }
                }

                // Second pass for shifts that began on the previous day. With server time 02:00
                // and mulai "22:00", today's 22:00 lies in the future and mnt is negative.
                // Yesterday's 22:00 gives mnt = 240, which is inside a shift of selama 480.
                if (!isFounded){
                    // dtSrv still holds the last start time parsed on today's date, so subtracting
                    // one day yields yesterday's date for tglStrs.
                    dt1.time = dtSrv;
                    dt1.add(Calendar.DATE, -1);
                    dtSrv = dt1.time;
                    myRs.first();
                    tglStrs = dtFormatTgl.format(dtSrv);
                    sConvertedDate = "$tglStrs ${myRs.getString("mulai")}";

                    try { dtSrv = dtFormatTglJam.parse(sConvertedDate)!!; } catch (e1:ParseException){
                        e1.printStackTrace();
                    }
                    mnt = (dt.time - dtSrv.time)/60000;
                    isFounded = if (mnt >= 0 && mnt < myRs.getInt("selama")) (true) else (false);
                    if (isFounded) shiftLogin[0] = Date(dtSrv.time);
                    while (!isFounded && !myRs.isLast()) {
                        myRs.next();
                        sConvertedDate = "$tglStrs ${myRs.getString("mulai")}";
                        try { dtSrv = dtFormatTglJam.parse(sConvertedDate)!!; } catch (e1:ParseException){
                            e1.printStackTrace();
                            dtSrv = dt1.time;
                        }
                        mnt = (dt.time - dtSrv.time)/60000;
                        if (mnt >= 0 && mnt < myRs.getInt("selama")) {
                            isFounded = true;
                            shiftLogin[0] = Date(dtSrv.time);
                            break;
                        }
                    }
                }

                // When neither day matches, the first shift by id is used, with its start placed
                // on today's date from a fresh server time read.
                if (!isFounded){
                    myRs.first();
                    dtSrv = getServerTime()!!;
                    tglStrs = dtFormatTgl.format(dtSrv);
                    sConvertedDate = tglStrs + " " + myRs.getString("mulai");
                    try { dtSrv = dtFormatTglJam.parse(sConvertedDate)!! } catch (e1:ParseException){
                        e1.printStackTrace();
                    }
                    shiftLogin[0] = Date(dtSrv.time);
                }
                // Built from the row under the cursor: the matched shift, or the first row in the
                // fallback case.
                shif = ShiftRecord(myRs);
            }
            else
                connMessage="Invalid Shift";
            // release resources
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return shif;
    }

    // Combines the calendar date of dt with the shift's _mulai time. For example, dt on some day
    // plus mulai "22:00" gives 22:00 on that same day. If parsing fails, dt is returned unchanged.
    // Neither the database nor pgConn is used.
    fun generateDateLogin(dt:Date, shift:ShiftRecord): Timestamp
    {
        var dtSrv:java.util.Date = dt;
        val dtFormatTgl = SimpleDateFormat("yyyy-MM-dd", Locale.US);
        val dtFormatTglJam = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        val tglStrs = dtFormatTgl.format(dt);
        val sConvertedDate = "$tglStrs "+ shift._mulai;
        try { dtSrv = dtFormatTglJam.parse(sConvertedDate); } catch (e1:ParseException){
            e1.printStackTrace();
        }
        return Timestamp(dtSrv.time);
    }

    // Inserts the entry row of a new transaction with status 1 and cara_bayar 0. waktuMasuk and
    // pmLogin must be non-null, because !! throws NullPointerException there, and that exception
    // escapes the SQLException handler.
    fun insertTransaction(transaction:ParkingTransaction):Boolean
    {
        var success=false;
        try {
            val myStmt = pgConn!!.prepareStatement("insert into transaksi_parkir " +
                    "(id, no_pol, id_kendaraan, status, id_pintu_masuk," +
                    " waktu_masuk, id_op_masuk, id_shift_masuk, status_transaksi," +
                    " bayar_masuk, tanggal, pic_body_masuk, pic_driver_masuk," +
                    " pmlogin, cara_bayar, no_barcode ) values" +
                    " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1,transaction.transactionId);
            myStmt.setString(2,transaction.noPolisi);
            myStmt.setString(3,transaction.idKendaraan);
            // Status 1 is what loadOpenTransaction and the updateTransaction WHERE clause look
            // for, which marks the vehicle as still parked.
            myStmt.setInt(4,1);
            myStmt.setString(5,transaction.idPintuMasuk);
            myStmt.setTimestamp(6, Timestamp(transaction.waktuMasuk!!.time) );
            myStmt.setString(7,transaction.idOpMasuk);
            myStmt.setString(8,transaction.idShiftMasuk);
            myStmt.setString(9,transaction.statusTransaksi);
            myStmt.setInt(10,transaction.bayarMasuk);
            // The tanggal column receives the entry time too.
            myStmt.setTimestamp(11, Timestamp(transaction.waktuMasuk!!.time) );
            val picBodyMasuk = transaction.picBodyMasuk;
            if (picBodyMasuk!=null) {
                val bais = ByteArrayInputStream(picBodyMasuk);
                myStmt.setBinaryStream(12, bais, picBodyMasuk.size);
                // Closing a ByteArrayInputStream has no effect on its data, so the driver can
                // still read the bytes when executeUpdate runs.
                try { bais.close(); } catch (e:IOException){
                    e.printStackTrace();
                }
            } else myStmt.setBinaryStream(12,null,0);
            val picDriverMasuk = transaction.picDriverMasuk;
            if (picDriverMasuk!=null) {
                val bais = ByteArrayInputStream(picDriverMasuk);
                myStmt.setBinaryStream(13, bais, picDriverMasuk.size);
                try { bais.close(); } catch (e:IOException){
                    e.printStackTrace();
                }
            } else myStmt.setBinaryStream(13,null,0);
            myStmt.setTimestamp(14, Timestamp(transaction.pmLogin!!.time));
            myStmt.setInt(15,0);
            myStmt.setString(16,transaction.noBarcode);
            myStmt.executeUpdate();
            // release resources
            myStmt.close();
            success=true;
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        return success;
    }

    // Inserts a transaction that is already closed at entry: status is 0, and the exit columns
    // copy the entry gate, entry shift, pmLogin and waktuMasuk. bayar_keluar is 0. The same
    // non-null requirements as insertTransaction apply.
    fun insertTransactionRestribusi(transaction:ParkingTransaction):Boolean
    {
        var success=false;
        try {
            val myStmt = pgConn!!.prepareStatement(
                "insert into transaksi_parkir" +
                        " (id, no_pol, id_kendaraan, status," +
                        " id_pintu_masuk, waktu_masuk," +
                        " id_op_masuk, id_shift_masuk," +
                        " status_transaksi, bayar_masuk," +
                        " tanggal, pic_body_masuk," +
                        " pic_driver_masuk, pmlogin," +
                        " cara_bayar, no_barcode," +
                        " id_pintu_keluar, id_shift_keluar," +
                        " bayar_keluar, pklogin, waktu_keluar" +
                        ") values" +
                        " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1,transaction.transactionId);
            myStmt.setString(2,transaction.noPolisi);
            myStmt.setString(3,transaction.idKendaraan);
            // Status 0 here lets updatePrepaidTransaction, which only touches status 0 rows, act
            // on this row straight away.
            myStmt.setInt(4,0);
            myStmt.setString(5,transaction.idPintuMasuk);
            myStmt.setTimestamp(6, Timestamp(transaction.waktuMasuk!!.time) );
            myStmt.setString(7,transaction.idOpMasuk);
            myStmt.setString(8,transaction.idShiftMasuk);
            myStmt.setString(9,transaction.statusTransaksi);
            myStmt.setInt(10,transaction.bayarMasuk);
            myStmt.setTimestamp(11, Timestamp(transaction.waktuMasuk!!.time) );
            val picBodyMasuk = transaction.picBodyMasuk;
            if (picBodyMasuk!=null) {
                val bais = ByteArrayInputStream(picBodyMasuk);
                myStmt.setBinaryStream(12, bais, picBodyMasuk.size);
                try { bais.close(); } catch (e:IOException){
                    e.printStackTrace();
                }
            } else myStmt.setBinaryStream(12,null,0);
            val picDriverMasuk = transaction.picDriverMasuk;
            if (picDriverMasuk!=null) {
                val bais = ByteArrayInputStream(picDriverMasuk);
                myStmt.setBinaryStream(13, bais, picDriverMasuk.size);
                try { bais.close(); } catch (e:IOException){
                    e.printStackTrace();
                }
            } else myStmt.setBinaryStream(13,null,0);
            myStmt.setTimestamp(14, Timestamp(transaction.pmLogin!!.time));
            myStmt.setInt(15,0);
            myStmt.setString(16,transaction.noBarcode);

            // Parameters 17 to 21 fill the exit columns from entry values, so exit gate and shift
            // equal entry gate and shift.
            myStmt.setString(17,transaction.idPintuMasuk);
            myStmt.setString(18,transaction.idShiftMasuk);
            myStmt.setInt(19,0);
            myStmt.setTimestamp(20, Timestamp(transaction.pmLogin!!.time));
            myStmt.setTimestamp(21, Timestamp(transaction.waktuMasuk!!.time) );

            myStmt.executeUpdate();
            // release resources
            myStmt.close();
            success=true;
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        return success;
    }

    // Closes an open transaction by setting status 0 and writing the exit fields, payment, denda,
    // cara_bayar and pictures. oldNopol chooses the WHERE clause, and tanggal, pkLogin and
    // waktuKeluar must be non-null. It returns true even when no row matched, because the update
    // count is ignored.
    fun updateTransaction(transaction: ParkingTransaction, oldNopol: String ):Boolean
    {
        var success=false;
        try {
            val strSQL  =
            if  (oldNopol.length == 6)
                "update transaksi_parkir " +
                    "set no_pol=?, id_kendaraan=?, status=?, id_pintu_keluar=?, id_op_keluar=?," +
                    "id_shift_keluar=?, status_transaksi=?, bayar_keluar=?, denda=?, cara_bayar=?," +
                    "tanggal=?, pic_body_keluar=?, pic_driver_keluar=?, pklogin=?, no_barcode=?," +
                    " waktu_keluar=? where id=? and status=1"
            else
                "update transaksi_parkir " +
                        "set no_pol=?, id_kendaraan=?,  status=?, id_pintu_keluar=?, id_op_keluar=?," +
                        "id_shift_keluar=?, status_transaksi=?, bayar_keluar=?, denda=?, cara_bayar=?," +
                        "tanggal=?, pic_body_keluar=?, pic_driver_keluar=?, pklogin=?, no_barcode=?," +
                        " waktu_keluar=? where id=? and status=1 and no_pol=?"


            val myStmt = pgConn!!.prepareStatement( strSQL,
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY );

            myStmt.setString(1, transaction.noPolisi );
            myStmt.setString(2, transaction.idKendaraan );
            myStmt.setInt(3,0);
            myStmt.setString(4, transaction.idPintuKeluar);
            myStmt.setString(5, transaction.idOpKeluar );
            myStmt.setString(6, transaction.idShiftKeluar);
            myStmt.setString(7,transaction.statusTransaksi);
            myStmt.setInt(8, transaction.bayarKeluar);
            myStmt.setInt(9, transaction._denda );
            myStmt.setInt(10, transaction._cara_bayar);
            myStmt.setTimestamp(11, Timestamp(transaction.tanggal!!.time));
            val picBodyKeluar = transaction.picBodyKeluar;
            if (picBodyKeluar!=null) {
                val bais = ByteArrayInputStream(picBodyKeluar);
                myStmt.setBinaryStream(12, bais, picBodyKeluar.size);
                try { bais.close(); } catch (e:IOException){
                    e.printStackTrace();
                }
            } else myStmt.setBinaryStream(12,null,0);
            val picDriverKeluar = transaction.picDriverKeluar;
            if (picDriverKeluar!=null) {
                val bais = ByteArrayInputStream(picDriverKeluar);
                myStmt.setBinaryStream(13, bais, picDriverKeluar.size);
                try { bais.close(); } catch (e:IOException){
                    e.printStackTrace();
                }
            } else myStmt.setBinaryStream(13,null,0);
            myStmt.setTimestamp(14, Timestamp(transaction.pkLogin!!.time));
            myStmt.setString(15,transaction.noBarcode);
            myStmt.setTimestamp(16, Timestamp(transaction.waktuKeluar!!.time));
            myStmt.setString(17,transaction.transactionId);
            // This must use the same length test as the SQL choice above, or the parameter count
            // would not match the placeholders.
            if ( (oldNopol.length != 6) )
                myStmt.setString(18, oldNopol);
            myStmt.executeUpdate();
            // release resources
            myStmt.close();
            success=true;
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        return success;
    }

    // Records a prepaid card payment on a closed transaction found by no_barcode with status 0,
    // setting cara_bayar to 3. It returns true even when no row matched.
    fun updatePrepaidTransaction(transaction:ParkingTransaction):Boolean
    {
        var isFinish = false;
        try {

            val strSQL  =
                if  ( transaction.tid_bank == null || transaction.tid_bank.isNullOrBlank() )
                    "update transaksi_parkir " +
                            "set cara_bayar=3, no_kartu=? ,saldo=? ,rep_content=? , rep_bank=? " +
                            "where status=0 and no_barcode=?"
                else
                    "update transaksi_parkir " +
                            "set cara_bayar=3, no_kartu=? ,saldo=? ,rep_content=? , rep_bank=?, tid_bank=?, mid_bank=? " +
                            "where status=0 and no_barcode=?"

            var myStmt = pgConn!!.prepareStatement(
                strSQL,
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );

            myStmt.setString(1, transaction.no_kartu );
            myStmt.setInt(2, transaction.saldo);
            myStmt.setString(3, transaction.rep_content );
            myStmt.setString(4, transaction.card_bank);
            // The barcode's parameter index depends on the statement variant: 5 without the bank
            // ids, 7 with them. This condition must mirror the one that built strSQL.
            if  ( transaction.tid_bank == null || transaction.tid_bank.isNullOrBlank() )
                myStmt.setString(5,transaction.noBarcode);
            else
            {
                myStmt.setString(5, transaction.tid_bank);
                myStmt.setString(6, transaction.mid_bank);
                myStmt.setString(7,transaction.noBarcode);
            }

            myStmt.executeUpdate();
            // release resources
            myStmt.close();
            isFinish = true;
        }
        catch (e: SQLException) {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
            isFinish = false;
        }
        return isFinish;
    }

    // Appends a login_log row for user, shift and pos with the given login time, while the tanggal
    // column comes from the server's now(). Errors reach the caller only through connMessage,
    // because there is no return value.
    fun loginNote(userId:String?, shiftId:String?, tid:String?, timeLogin:Date)
    {
        try {
            val myStmt = pgConn!!.prepareStatement(
                "insert into login_log (id_petugas,id_shift,pos,time_login,tanggal) values (?,?,?,?,now())",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1,userId);
            myStmt.setString(2,shiftId);
            myStmt.setString(3,tid);
            myStmt.setTimestamp(4, Timestamp(timeLogin.time));
            myStmt.executeUpdate();
            // release resources
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
    }

    // Stamps time_logout on every login_log row of this user that has no logout time yet and a
    // null akses_id, so several unclosed logins are all closed by one call.
    fun logoutNote(userId:String, timeLogout:Date)
    {
        try {
            val myStmt = pgConn!!.prepareStatement(
                "update login_log set time_logout=? where (time_logout is null) and id_petugas=? and (akses_id is null)",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setTimestamp(1,Timestamp(timeLogout.time));
            myStmt.setString(2,userId);
            myStmt.executeUpdate();
            // release resources
            myStmt.close();

        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
    }

    // Returns the mergetransaksistikerdetail row for the plate when the current server time lies
    // between awal and akhir and status is 1. Returns null with "Invalid vehicle" otherwise.
    fun isValidNopolMember(noPol:String):StikerInfoRecord?
    {
        var info:StikerInfoRecord? = null;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement(
                "select * from mergetransaksistikerdetail st where st.nopol=? and (now() between st.awal and st.akhir) and st.status = 1",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1, noPol);
            var myRs = myStmt.executeQuery();
            // With several valid rows for one plate, the record comes from the last row returned.
            // The query has no ORDER BY, so which row that is is not fixed.
            if (myRs.last()){
                info = StikerInfoRecord(myRs);
            }
            else
                connMessage="Invalid vehicle";
            myRs.close();
            myStmt.close();
        }
        catch (e:SQLException)
        {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        }
        finally
        {
            myStmt?.close();
        }
        return info;
    }

    // Finds an enabled VIP subscription detail for the plate where jenis_langganan is null or 0.
    // It shapes the row with constant columns, maks 1 and keterangan 'VIP', so that VipInfoRecord
    // can read it.
    fun isValidNopolVIP(noPol:String):VipInfoRecord?
    {
        var info:VipInfoRecord? = null;
        var myStmt:PreparedStatement?=null;
        try {
            myStmt = pgConn!!.prepareStatement(
                "select now()::timestamp as tgl, l.jenis_langganan, l.id as notrans, 1 as maks, " +
                    "l.awal, l.akhir, d.nopol, d.jenis as jenis_mobil, l.nama, l.alamat, 'VIP' as keterangan, " +
                    "d.akses as no_card from langganan l left join detail_langganan d on (d.id_langganan=l.id) " +
                    "where d.enable=1 and ((jenis_langganan is null) or (jenis_langganan=0)) and d.nopol=? " +
                    "order by tanggal desc;",
                ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY
            );
            myStmt.setString(1, noPol);
            var myRs = myStmt.executeQuery();
            // Because of last(), the record comes from the final row of the "order by tanggal
            // desc" result, which is the row with the smallest tanggal.
            if (myRs.last()){
                info = VipInfoRecord(myRs);
            }
            else
                connMessage="Invalid VIP";
            myRs.close();
            myStmt.close();
        } catch (e: SQLException) {
            println("Connection Failed! Check output console");
            e.printStackTrace();
            connMessage = e.message!!;
        } finally {
            myStmt?.close();
        }
        return info;
    }
    fun getLatestTransId(){
    }

}

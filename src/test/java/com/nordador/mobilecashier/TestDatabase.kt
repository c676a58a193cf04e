package com.nordador.mobilecashier

import android.content.Context
import java.io.File
import java.sql.Connection
import java.sql.DriverManager

/**
 * Shared test helper for the local PostgreSQL server that .ci/run sets up (127.0.0.1:5432, database
 * parkir, user parkir, password parkir; tests reach it on loopback only):
 * - TestDatabase.reset(): drops every table and loads src/main/sql/schema.sql and seed.sql afresh
 *   (seed: cashier "kasir"/"kasir" with id P001, shifts 1 (22:00, 600 min) and 2 (08:00, 840 min),
 *   pos PM01 entry, PK01 exit, PR01 restribusi, vehicle type MB with its tarif).
 * - TestDatabase.configure(context): writes dbhost, dbport, dbname, dbuser and dbpwd into the
 *   context's "softdata.dat" SharedPreferences, where the app reads them.
 * - TestDatabase.connect(): a plain JDBC connection for checking rows; close it after use.
 * Test runs of several checkouts share the server: a JVM's first reset waits for an advisory lock
 * that it then holds until it exits, so concurrent runs take turns instead of resetting each other.
 */
object TestDatabase {
    const val HOST = "127.0.0.1"
    const val PORT = "5432"
    const val NAME = "parkir"
    const val USER = "parkir"
    const val PASSWORD = "parkir"

    fun connect(): Connection =
        DriverManager.getConnection("jdbc:postgresql://$HOST:$PORT/$NAME", USER, PASSWORD)

    private var turn: Connection? = null

    fun reset() {
        if (turn == null && System.getProperty("parkir.turn") == null) {
            turn = connect().also { it.createStatement().execute("select pg_advisory_lock(5432)") }
            System.setProperty("parkir.turn", "held")
        }
        connect().use { connection ->
            connection.createStatement().use { statement ->
                statement.execute("drop schema public cascade; create schema public")
                statement.execute(File("src/main/sql/schema.sql").readText())
                statement.execute(File("src/main/sql/seed.sql").readText())
            }
        }
    }

    fun configure(context: Context) {
        context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE).edit()
            .putString("dbhost", HOST)
            .putString("dbport", PORT)
            .putString("dbname", NAME)
            .putString("dbuser", USER)
            .putString("dbpwd", PASSWORD)
            .commit()
    }
}

/*
 * Plain mutable record of six integer limits and counters plus a 3-byte date array and a 4-byte
 * term_id array.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

public class MandiriKaInfo {
	public int cur_limit;
	public int limit_topup;
	public int max_balance;
	public int max_amount;
	public int hist_counter;
	public int ka_counter;
	public byte[] date = new byte[3];
	public byte[] term_id = new byte[4];
}

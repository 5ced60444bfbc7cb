/*
 * Writes one message line to standard output and keeps no state.
 */
package edu.sc.geography.datamining.util;

/**
 * Progress and error messages of the regionalization programs.
 */
public class SystemOutput {
	public static void println(String msg) {
		System.out.println(msg);
	}
}

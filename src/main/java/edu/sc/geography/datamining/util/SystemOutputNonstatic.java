/*
 * Writes one message line to standard output through an instance.
 */
package edu.sc.geography.datamining.util;

/**
 * Progress messages of one regionalization run.
 */
public class SystemOutputNonstatic {
	public void println(String msg) {
		System.out.println(msg);
	}
}

/*
 * Writes each debug message to standard output as one line.
 */
package com.talritra.library.utile;

/**
 * Debug output.
 */
public class Lg {
	public static void print(String msg) {
		System.out.println(msg);
	}
}

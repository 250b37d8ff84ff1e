// Replacement for the xUtils 2 library: DbException, the checked exception every DbUtils data operation throws.
package com.lidroid.xutils.exception;

/**
 * Only two constructors here; xUtils's DbException also has a no-argument one and one taking a
 * message and a cause.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}

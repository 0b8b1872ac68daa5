/*
 * Wraps any Throwable in an unchecked exception so callers need not declare it.
 */
package com.tallerex.kasukabecity.api.exception;

public class JsonConvertException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public JsonConvertException(Throwable e) {
		super(e);
	}

}

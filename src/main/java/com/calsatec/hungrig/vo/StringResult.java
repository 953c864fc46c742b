/*
 * Outcome of an API load: the response string or the caught exception.
 */
package com.calsatec.hungrig.vo;

public class StringResult{
	public String result;
	public Exception exception;
}

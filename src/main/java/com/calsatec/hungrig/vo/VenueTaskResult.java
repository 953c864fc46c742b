/*
 * Outcome of a venue load: the venue details or the exception raised.
 */
package com.calsatec.hungrig.vo;

public class VenueTaskResult{
	public VenueVO result;
	public Exception exception;
}

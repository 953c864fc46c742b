package com.calsatec.hungrig.data;

/**
 * Exception class to handle searches with multiple results
 *
 */
public class MultipleLocationsFoundException extends Exception {
    /**
     * Candidate names are read from VenueLoader.getMultipleLocations, not from this exception.
     */
    public MultipleLocationsFoundException() {
    }

    public MultipleLocationsFoundException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * One search result: venue id, name, address, distance text, grade and integer coordinates.
 */
package com.calsatec.hungrig.vo;

public class ResultVO {

	public String venueId = "";
	public String name = "";
	public String streetAddress = "";
	public String distance = "";
	public float grade = 0;
	public int lat = 0;
	public int lng = 0;	
	
}

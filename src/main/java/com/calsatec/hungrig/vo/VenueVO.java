/*
 * Full details of one venue. Strings default to empty and numbers to zero, but reviews stays null
 * until it is assigned.
 */
package com.calsatec.hungrig.vo;

import java.util.ArrayList;

public class VenueVO {
	
	public String venueId = "";
	public float grade = 0;
	public String name = "";
	public String description = "";
	public String streetAddress = "";
	public int lat = 0;
	public int lng = 0;
	public String picture = "";
	public String numPictures = "";
	public String phone = "";
	
	public ArrayList<ReviewVO> reviews;	
}

/*
 * One review: text, grade, the author's id, name and picture, and a date.
 */
package com.calsatec.hungrig.vo;

public class ReviewVO {

	public String description = "";
	public float grade = 0;
	public String userId = "";
	public String userName = "";
	public String userPicture = "";
	public String date = "";
	
}

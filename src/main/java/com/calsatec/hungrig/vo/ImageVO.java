/*
 * Holder for one image's description, date, uploader and large picture.
 */
package com.calsatec.hungrig.vo;

public class ImageVO {

	public String description = "";
	public String date = "";
	public String userId = "";
	public String userName = "";
	public String pictureLarge = "";
	
}

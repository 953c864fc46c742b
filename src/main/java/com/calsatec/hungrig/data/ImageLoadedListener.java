/*
 * Callback that ImageLoader invokes after setting an image on a view.
 */
package com.calsatec.hungrig.data;

public interface ImageLoadedListener {
	
	public void onImageLoaded();
	
}

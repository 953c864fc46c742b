/*
 * Shows a venue's pictures one at a time: the picture list is fetched through LoadFromAPITask,
 * parsed from the pictures JSON array into ImageVO entries, and stepped through with left and
 * right buttons. Across a configuration change the list is retained via
 * onRetainNonConfigurationInstance and the index via the saved Bundle, so the new instance skips
 * the reload. showImage starts an asynchronous load through the shared ImageLoader, and
 * onImageLoaded fills in the caption once the picture is in place. The overlay with caption and
 * buttons fades out after a delay, and tapping the image replays the fade.
 */
package com.calsatec.hungrig;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatec.hungrig.data.ImageLoadedListener;
import com.calsatec.hungrig.tasks.LoadFromAPITask;
import com.calsatec.hungrig.tasks.LoadFromAPITaskListener;
import com.calsatec.hungrig.vo.ImageVO;
import com.calsatec.hungrig.vo.StringResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageViewerActivity extends Activity implements LoadFromAPITaskListener, View.OnClickListener, ImageLoadedListener {

	public static final String FIELD_PICTURES = "pictures";
	
	public static final String VENUE_ID = "venueId";
	public static final String CURRENT_IMAGE = "currentImage";
	
	private ArrayList<ImageVO> images;
	
	private RelativeLayout topLayout;
	private ImageView imageView;
	private ProgressBar progressBar;
	private TextView textView;
	private Button leftButton;
	private Button rightButton;
	
	/**
	 * Index into images; 0 on first launch, restored from the Bundle after a restart.
	 */
	private int currentImage;
	
    private AlphaAnimation animation;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
    	App.getInstance().getTracker().trackPageView("/ImageViewerActivity");
    	
    	setContentView(R.layout.imageviewer);
    	
    	topLayout = (RelativeLayout) findViewById(R.id.topLayout);
    	imageView = (ImageView) findViewById(R.id.image);
    	progressBar = (ProgressBar) findViewById(R.id.progressBar);
    	textView = (TextView) findViewById(R.id.text);
    	leftButton = (Button) findViewById(R.id.leftButton);
    	rightButton = (Button) findViewById(R.id.rightButton);
    	
    	progressBar.setVisibility(View.GONE);
    	
    	topLayout.setVisibility(View.INVISIBLE);
    	
    	imageView.setOnClickListener(this);
    	leftButton.setOnClickListener(this);
    	rightButton.setOnClickListener(this);
    	
    	if (savedInstanceState != null) {
    		currentImage = savedInstanceState.getInt(CURRENT_IMAGE, 0);
    	}
    	
    	// Fades from opaque to transparent over 1000 ms after a 2800 ms delay, and fillAfter keeps
    	// it hidden; every start() reruns the whole sequence.
    	animation = new AlphaAnimation(1, 0);
    	animation.setStartOffset(2800);
    	animation.setFillAfter(true);
    	animation.setFillBefore(true);
    	animation.setFillEnabled(true);
    	animation.setDuration(1000);
    	
    	if (getLastNonConfigurationInstance() != null) {
    		
    		// load state from passed data
    		
    		images = (ArrayList<ImageVO>) getLastNonConfigurationInstance();
    		
    		topLayout.setAnimation(animation);
    		// The guard skips display when the saved index is past the end of the list, for
    		// example when the list is empty.
    		if (images.size() > currentImage) showImage(currentImage);
    		
    	} else {
    		
    		// load data
    		
	    	String venueId = getIntent().getStringExtra(VENUE_ID);
    		
	    	HashMap<String, String> props = new HashMap<String, String>();
	    	
	    	// The venue id travels as the value of the pictures parameter.
	    	props.put(FIELD_PICTURES, venueId);
	    	
	    	new LoadFromAPITask(
	    			this,
	    			this,
	    			getString(R.string.progress_loading_generic),
	    			false
	    		).execute(props);
	    	
    	}
        
    }
		
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes the loaded list to the next instance across a configuration change; onCreate
		// reads it back instead of reloading.
		return images;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_IMAGE, currentImage);
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			// Keeps the index in 0..size-1. Example with 3 images at index 1: right moves to 2,
			// and a further right tap is ignored since 2 > 3-2.
			if (currentImage >= 1) showImage(--currentImage);
		} else if (v == rightButton) {
			if (currentImage <= images.size() - 2) showImage(++currentImage);
		} else {
			// Any other click, which is the image itself, replays the fade so the overlay shows
			// again.
			animation.start();
			topLayout.invalidate();
		}
	}

    
	@Override
	public void onTaskResult(StringResult result) {
		
		if (result.exception != null) {
			
			Toast.makeText(getApplicationContext(), "Error: \n" + result.exception.getMessage(), Toast.LENGTH_LONG).show();
			
		} else {
			
			try {
				
				images = new ArrayList<ImageVO>();
				
				JSONArray arr = new JSONObject(result.result).getJSONArray(FIELD_PICTURES);
				
				Log.d(App.TAG,String.valueOf(arr.length()));
				
				for (int i = 0; i < arr.length(); i++) {
					
					JSONObject jsonObj = arr.getJSONObject(i);
					
					ImageVO imageVO = new ImageVO();
					
					// Html.fromHtml turns entities in the server strings into plain text; only
					// picture_description is optional, and any other missing field aborts parsing
					// via the catch.
					imageVO.userName = Html.fromHtml(jsonObj.getString("user_name")).toString();
					imageVO.userId = Html.fromHtml(jsonObj.getString("user_id")).toString();
					imageVO.date = Html.fromHtml(jsonObj.getString("date")).toString();
					if (jsonObj.has("picture_description"))
						imageVO.description = Html.fromHtml(jsonObj.getString("picture_description")).toString();
					
					imageVO.pictureLarge = Html.fromHtml(jsonObj.getString("picture_large")).toString();
					
					images.add(imageVO);
					
				}
				
				topLayout.setAnimation(animation);
				if (images.size() > currentImage) showImage(currentImage);
				
			} catch (Exception e) {
				Toast.makeText(ImageViewerActivity.this, "Error: \n" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
		}
		
	}

	public void showImage(int image) {
		
		progressBar.setVisibility(View.VISIBLE);
		
		// Index 0 hides left, the last index hides right, and a single image hides both.
		leftButton.setVisibility(image <= 0 ? View.GONE : View.VISIBLE);
		rightButton.setVisibility(image >= images.size() - 1 ? View.GONE : View.VISIBLE);
		
		currentImage = image;
		
		ImageVO img = images.get(currentImage);
		
    	// The progress bar shown above stays until the loader calls onImageLoaded.
    	App.getInstance().getImageLoader().loadImageToView(img.pictureLarge, imageView, this);
    	
    	animation.start();
 
	}
	
	@Override
	public void onImageLoaded() {
		
		progressBar.setVisibility(View.GONE);
		
		ImageVO img = images.get(currentImage);
		
		String txt = img.description;
		
		// Caption HTML: the description, a line break only if it is non-empty, then the bold user
		// name and italic date.
		if (txt.length() > 0) txt += "<br>";
		txt += "<b>" + img.userName + "</b> <i>(" + img.date + ")</i>";
		
		textView.setText(Html.fromHtml(txt));
		
    	animation.start();
		
	}
	

}

/*
 * Runs venue searches and detail lookups through DataUtils.loadDataFromAPI, parses the JSON
 * replies into value objects, and keeps the latest search parameters, results, point and venue for
 * the getters. Before fetching, the search methods set App.searchState and App.centerMap.
 * getNextPage reuses the stored parameters with an incremented page and appends the results. An
 * ambiguous address fills multipleLocations and throws MultipleLocationsFoundException, so callers
 * can read getMultipleLocations and search again.
 */
package com.calsatec.hungrig.data;

import android.text.Html;

import com.google.android.maps.GeoPoint;
import com.calsatec.hungrig.App;
import com.calsatec.hungrig.vo.ResultVO;
import com.calsatec.hungrig.vo.ReviewVO;
import com.calsatec.hungrig.vo.VenueVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenueLoader {
	
	/**
	 * The map passed to the last doGetVenues call. It is stored before the request is made, and
	 * getNextPage adds page to it.
	 */
	private HashMap<String,String> currentSearchHash;
	
	/**
	 * Null until the first successful search. Pages replace it with an extended copy, so a list
	 * returned earlier is never changed.
	 */
	private ArrayList<ResultVO> venues;
	/**
	 * Set only when the reply lists matching addresses; otherwise it keeps its previous value.
	 */
	private ArrayList<String> multipleLocations;
	/**
	 * Set only by the point searches; text searches leave it unchanged.
	 */
	private GeoPoint currentPoint;
	private VenueVO currentVenue;
	
	public ArrayList<String> getMultipleLocations() {
		return multipleLocations;
	}
	
	/**
	 * False until a search reply containing venues has been parsed.
	 */
	public boolean hasCurrentVenues() {
		return (venues != null);
	}
	
	public ArrayList<ResultVO> getCurrentVenues() {
		return venues;
	}
	
	public GeoPoint getCurrentPoint() {
		return currentPoint;
	}
	
	public VenueVO getCurrentVenue() {
		return currentVenue;
	}
	
	/**
	 * Sends the text as the address parameter. The search starts at the first page, because a new
	 * props map is used.
	 */
	public ArrayList<ResultVO> searchForVenues(String query) throws MultipleLocationsFoundException, Exception {
		App.searchState = App.SearchStates.SEARCH_STRING;
		App.centerMap = true;
		
		HashMap<String,String> props = new HashMap<String, String>();
		props.put("address", query);
		return doGetVenues(props, false);
	}
	
	public ArrayList<ResultVO> searchForVenues(GeoPoint point) throws Exception {
		return searchForVenues(point, false);
	}
	
	/**
	 * isMyLocation selects the search state and whether the map centers on the result.
	 */
	public ArrayList<ResultVO> searchForVenues(GeoPoint point, boolean isMyLocation) throws Exception {
		currentPoint = point;
		if (isMyLocation) {
			App.centerMap = true;
			App.searchState = App.SearchStates.POINT_MY_LOCATION;
		} else {
			App.centerMap = false;
			App.searchState = App.SearchStates.POINT;
		}
		HashMap<String,String> props = new HashMap<String, String>();
		// Converts microdegrees to degrees: latitudeE6 59329300 becomes "59.3293".
		props.put("lat", String.valueOf(point.getLatitudeE6() / 1E6));
		props.put("long", String.valueOf(point.getLongitudeE6() / 1E6));
		
		return doGetVenues(props, false);
	}
	
	/**
	 * Requests page 2 after the first search, then 3, 4 and so on. It leaves App.searchState
	 * unchanged and throws if no search has run.
	 */
	public ArrayList<ResultVO> getNextPage() throws Exception {
		App.centerMap = false;
		if ( currentSearchHash != null ) {
			
			int page;
			if ( currentSearchHash.containsKey("page") ) {
				page = Integer.valueOf(currentSearchHash.get("page")) + 1;
			} else {
				page = 2;
			}
			
			currentSearchHash.put("page", String.valueOf(page));
			return doGetVenues(currentSearchHash, true);
		} else {
			throw new Exception("No existing search");
		}
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<ResultVO> doGetVenues(HashMap<String,String> props, boolean addToExistingList) throws MultipleLocationsFoundException, Exception {
		// Stored before the request, so a search that fails or turns out ambiguous still becomes
		// the base for getNextPage.
		currentSearchHash = props;
		
		// An empty response from a failed request makes the JSONObject constructor throw, so
		// network failures surface here as exceptions.
		String response = DataUtils.loadDataFromAPI(props);
		
		JSONArray jsonArr;
		JSONObject json = new JSONObject(response);
		
		// matching_addresses is checked first, so it wins if the reply also holds venues.
		if ( json.has("matching_addresses") ) {
			multipleLocations = new ArrayList<String>();
			JSONArray locArray = json.getJSONArray("matching_addresses");
			for (int i=0; i < locArray.length(); i++) {
				JSONObject l = locArray.getJSONObject(i);
				multipleLocations.add(l.getString("name"));
			}
			throw new MultipleLocationsFoundException("Multiple locations was found.");
		} else if ( json.has("venues") ) {
			// Result, parse data into array and return
			jsonArr = json.getJSONArray("venues");
		} else {
			throw new Exception("No venues found");
		}
		
		if (!addToExistingList || venues == null) {
			venues = new ArrayList<ResultVO>();
		} else {
			// A shallow copy, so the list returned by an earlier call keeps only its own items
			// while the new page is appended to the copy.
			venues = (ArrayList<ResultVO>)venues.clone();
		}
		for (int i=0; i < jsonArr.length(); i++) {
			JSONObject jObj = jsonArr.getJSONObject(i);
			ResultVO vo = new ResultVO();
			// name and venue_id are required, and getString throws without them; each optional
			// field left absent keeps ResultVO's default. Html.fromHtml decodes entities and
			// removes tags.
			vo.name = Html.fromHtml(jObj.getString("name")).toString();
			vo.venueId = jObj.getString("venue_id");
			if (jObj.has("street_address"))
				vo.streetAddress = Html.fromHtml(jObj.getString("street_address")).toString();
			if (jObj.has("latitude"))
				vo.lat = (int) (jObj.getDouble("latitude") * 1E6);
			if (jObj.has("longitude"))
				vo.lng = (int) (jObj.getDouble("longitude") * 1E6);
			if (jObj.has("grade"))
				vo.grade = (float) jObj.getDouble("grade");
			if (jObj.has("distance"))
				vo.distance = jObj.getString("distance");

			venues.add(vo);
		}
		
		return venues;
	}
	
	/**
	 * The top-level fields are required, and a missing one makes getString or getDouble throw;
	 * each review field is optional. currentVenue is updated only after the whole reply has been
	 * parsed.
	 */
	public VenueVO getVenueById(String id) throws Exception {
		
		HashMap<String,String> props = new HashMap<String, String>();
		props.put("venue", id);
		String response = DataUtils.loadDataFromAPI(props);
		
		JSONObject jsonObj = new JSONObject(response);
		VenueVO venue = new VenueVO();
		venue.venueId = id;
		venue.name = Html.fromHtml(jsonObj.getString("name")).toString();
		venue.streetAddress = Html.fromHtml(jsonObj.getString("street_address")).toString();
		venue.phone = jsonObj.getString("phone");
		venue.description = Html.fromHtml(jsonObj.getString("description")).toString();
		venue.picture = jsonObj.getString("picture");
		String images = jsonObj.getString("number_of_pictures");
		// Keeps the text before the first space, so "12 pictures" gives "12"; text without a space
		// gives "x".
		int space = images.indexOf(" ");
		if ( space > -1 ) {
			venue.numPictures = images.substring(0, space);
		} else {
			venue.numPictures = "x";
		}
		
		venue.lat = (int)(jsonObj.getDouble("latitude") * 1E6);
		venue.lng = (int)(jsonObj.getDouble("longitude") * 1E6);
		
		// parse reviews
		ArrayList<ReviewVO> reviews = new ArrayList<ReviewVO>();
		JSONArray jReviews = jsonObj.getJSONArray("reviews");
		for (int i=0; i<jReviews.length(); i++) {
			JSONObject jReview = jReviews.getJSONObject(i);
			ReviewVO review = new ReviewVO();
			if (jReview.has("grade"))
				review.grade = (float) jReview.getDouble("grade");
			if (jReview.has("description"))
				review.description = Html.fromHtml(jReview.getString("description")).toString();
			if (jReview.has("user_id"))
				review.userId = jReview.getString("user_id");
			if (jReview.has("user_name"))
				review.userName = Html.fromHtml(jReview.getString("user_name")).toString();
			if (jReview.has("user_picture"))
				review.userPicture = jReview.getString("user_picture");
			if (jReview.has("date"))
				review.date = jReview.getString("date");
			reviews.add(review);
		}
		venue.reviews = reviews;
		currentVenue = venue;
		return venue;
	}
	
	
}

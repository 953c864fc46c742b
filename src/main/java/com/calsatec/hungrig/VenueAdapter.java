/*
 * Lays out the venue detail list: position 0 is the venue header, positions 1 and 2 are icon rows
 * for writing a review and uploading a photo, and every later position shows one review.
 * getItemViewType reports one of three types so that recycled views are reused only with the
 * layout they came from. Tapping the picture count or the venue image opens ImageViewerActivity
 * for the venue id stored in the view's tag, but only when the count is not "0".
 */
package com.calsatec.hungrig;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calsatec.hungrig.data.ImageLoader;
import com.calsatec.hungrig.data.VenueLoader;
import com.calsatec.hungrig.vo.ReviewVO;
import com.calsatec.hungrig.vo.VenueVO;

public class VenueAdapter extends BaseAdapter implements View.OnClickListener {

	public static final int TYPE_VENUE = 0;

	public static final int TYPE_REVIEW = 1;

	public static final int TYPE_ICONROW = 2;

	private VenueLoader venueLoader;

	private LayoutInflater inflater;

	private Context context;

	private VenueVO venue;

	private ImageLoader imageLoader;

	public VenueAdapter(Context context, VenueVO venue) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.venue = venue;
		this.venueLoader = App.getInstance().getVenueLoader();
		this.imageLoader = App.getInstance().getImageLoader();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Examples: position 0 gives TYPE_VENUE, 1 and 2 give TYPE_ICONROW, and 3 or higher gives
		// TYPE_REVIEW.
		int type = TYPE_REVIEW;
		if (position == 0) {
			type = TYPE_VENUE;
		} else if (position == 1 || position == 2) {
			type = TYPE_ICONROW;
		}
		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Every row reports as clickable; VenueActivity only acts on ids 1 and 2.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		// Three fixed rows plus one per review, so two reviews give five rows; venue.reviews must
		// not be null.
		return venue.reviews.size() + 3;
	}

	@Override
	public Object getItem(int position) {
		// Positions 0 to 2 all return the venue; position p from 3 upward returns reviews.get(p -
		// 3), so position 3 is the first review.
		if (position <= 2) {
			return venue;
		} else {
			return venue.reviews.get(position - 3);
		}
	}

	@Override
	public long getItemId(int position) {
		// VenueActivity.onListItemClick relies on the id being equal to the position.
		return position;
	}

	public void onClick(View v) {
		// numPictures is a string, so "0" is compared as text.
		if (!venue.numPictures.equals("0")) {
			Intent i = new Intent(context, ImageViewerActivity.class);
			i.putExtra(ImageViewerActivity.VENUE_ID, v.getTag().toString());
			context.startActivity(i);
		}
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_VENUE:
			if (v == null) {
				v = inflater.inflate(R.layout.row_venue_detail, null);
			}
			TextView venueText = (TextView) v.findViewById(R.id.venueText);
			TextView addressText = (TextView) v.findViewById(R.id.addressText);
			TextView phoneText = (TextView) v.findViewById(R.id.phoneText);
			TextView imagesText = (TextView) v.findViewById(R.id.imagesText);
			TextView descriptionText = (TextView) v.findViewById(R.id.descriptionText);
			RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);

			ImageView image = (ImageView) v.findViewById(R.id.image);

			venueText.setText(venue.name);
			addressText.setText(venue.streetAddress);
			phoneText.setText(venue.phone);
			// Only "1" takes the singular word. Any non-zero count is underlined through HTML so
			// it looks like a link.
			String imgString = venue.numPictures.equals("1") ? " bild" : " bilder";
			if (venue.numPictures.equals("0")) {
				imagesText.setText(venue.numPictures + imgString);
			} else {
				imagesText.setText(Html.fromHtml("<u>" + venue.numPictures + imgString + "</u>"));
			}

			descriptionText.setText(venue.description);

			// The old bitmap is cleared first so that a recycled view does not show a previous
			// image while the new one loads.
			image.setImageBitmap(null);

			imageLoader.loadImageToView(venue.picture, image);

			ratingBar.setRating(venue.grade);

			imagesText.setOnClickListener(this);
			image.setOnClickListener(this);

			// The tag carries the venue id that onClick passes to ImageViewerActivity.
			imagesText.setTag(venue.venueId);
			image.setTag(venue.venueId);

			break;
		case TYPE_REVIEW:
			if (v == null) {
				v = inflater.inflate(R.layout.row_review, null);
			}

			// Positions from 3 upward resolve to a ReviewVO through getItem.
			ReviewVO review = (ReviewVO) getItem(position);

			if (review != null) {
				TextView descText = (TextView) v.findViewById(R.id.description);
				TextView userText = (TextView) v.findViewById(R.id.user);
				TextView dateText = (TextView) v.findViewById(R.id.date);

				ImageView userImage = (ImageView) v.findViewById(R.id.image);
				RatingBar rating = (RatingBar) v.findViewById(R.id.ratingBar);

				descText.setText(review.description);
				userText.setText(review.userName);
				dateText.setText(review.date);
				userImage.setImageBitmap(null);

				imageLoader.loadImageToView(review.userPicture, userImage);

				rating.setRating(review.grade);
			}
			break;
		case TYPE_ICONROW:
			if (v == null) {
				v = inflater.inflate(R.layout.row_icon, null);
			}
			TextView text = (TextView) v.findViewById(R.id.text);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// Position 1 is the review row and position 2 the upload row, which match the ids
			// handled in VenueActivity.onListItemClick.
			if (position == 1) {
				text.setText("Skriv en recension");
				icon.setImageResource(R.drawable.icon_review_dark);
			} else {
				text.setText("Ladda upp en bild");
				icon.setImageResource(R.drawable.icon_camera_dark);
			}
			break;
		default:
			break;

		}
		return v;
	}
}

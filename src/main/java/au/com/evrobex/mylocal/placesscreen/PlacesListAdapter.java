/*
 * Binds a list of PlaceItem objects to list rows, inflating one row layout per item and reusing
 * recycled rows through a holder of child views kept in the row's tag. getView draws each row from
 * the item at its position. Each row shows a network-loaded icon, a name shortened outside
 * landscape, and star images for the rating. It also shows the vicinity text and a distance in
 * miles or kilometres, chosen by the shared "distanceType" preference, on a background coloured by
 * distance. setItemList swaps the backing list; the list view then needs notifyDataSetChanged to
 * redraw.
 */
package au.com.evrobex.mylocal.placesscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.evrobex.api.model.places.search.PlaceItem;
import au.com.evrobex.mylocal.MyLocalApplication;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.util.AnimatedNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class PlacesListAdapter extends BaseAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	/**
	 * Unit code from preferences, "mi" when unset; any other stored value is treated as kilometres
	 * in getView.
	 */
	private String unitType;
	/**
	 * Backing list read directly by getCount, getItem and getView, so it must not be null.
	 */
	private List<PlaceItem> data;

	/**
	 * The activity is kept because getView queries its resources, configuration and preferences
	 * for every row.
	 */
	public PlacesListAdapter(Activity activity, List<PlaceItem> data) {
		context = activity;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get Distance Preference
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		unitType = preferences.getString("distanceType", "mi");
	}

	// Public method to update array list
	public void setItemList(List<PlaceItem> itemList) {
		// Only the reference is swapped; rows already on screen stay until notifyDataSetChanged is
		// called on this adapter.
		data = itemList;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id is not tied to a particular place and changes
		// meaning when the list is replaced.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		PlaceViewHolder holder;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and stored as the tag; recycled rows reuse that holder
		// instead of searching again.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_places_row, null);
			holder = new PlaceViewHolder();
			holder.star1 = (ImageView) convertView
					.findViewById(R.id.star1);
			holder.star2 = (ImageView) convertView
					.findViewById(R.id.star2);
			holder.star3 = (ImageView) convertView
					.findViewById(R.id.star3);
			holder.star4 = (ImageView) convertView
					.findViewById(R.id.star4);
			holder.star5 = (ImageView) convertView
					.findViewById(R.id.star5);
			holder.placeIconImageView = (AnimatedNetworkImageView) convertView
					.findViewById(R.id.place_icon);
			holder.placeAddressTextView = (TextView) convertView
					.findViewById(R.id.place_address);
			holder.placeNameTextView = (TextView) convertView
					.findViewById(R.id.place_name);
			holder.placeDistanceTextView = (TextView) convertView
					.findViewById(R.id.place_distance);
			convertView.setTag(holder);
		} else
			holder = (PlaceViewHolder) convertView.getTag();

		PlaceItem dataItem = data.get(position);

		// The default image is set on every bind because the view may belong to a recycled row
		// that showed another place.
		holder.placeIconImageView.setDefaultImageResId(R.drawable.ic_launcher);

		// Get Image Loader to load image
		ImageLoader imageLoader = MyLocalApplication.getInstance()
				.getImageLoader();

		holder.placeIconImageView.setImageUrl(dataItem.getIcon(), imageLoader);

		// Outside landscape, a name over 30 characters keeps its first 30 and gains "...", so a
		// 42-character name shows as 33 characters; landscape shows the full name.
		int maxChars = 30;
		String placeNameString = dataItem.getName();

		if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			if (placeNameString.length() > maxChars) {

				placeNameString = dataItem.getName().substring(
						0,
						Math.min(dataItem.getName().length(), maxChars))
						+ "...";
			}
		}

		holder.placeNameTextView.setText(placeNameString);
		holder.placeNameTextView.setTextSize(20);

		// A null rating hides all five stars, and so does exactly 0.0. Below, each whole number is
		// tested for equality before the range under it, so a whole rating fills that many stars.
		// A fraction fills the stars below it plus one half star. For example, 3.4 fails == 3.0
		// and < 3.0, then passes < 4.0, giving three full, one half and one empty.
		if (dataItem.getRating() != null) {
			// Turn View On
			if (dataItem.getRating() == 0.0) {
				holder.star1.setVisibility(View.GONE);
				holder.star2.setVisibility(View.GONE);
				holder.star3.setVisibility(View.GONE);
				holder.star4.setVisibility(View.GONE);
				holder.star5.setVisibility(View.GONE);
			} else {
				holder.star1.setVisibility(View.VISIBLE);
				holder.star2.setVisibility(View.VISIBLE);
				holder.star3.setVisibility(View.VISIBLE);
				holder.star4.setVisibility(View.VISIBLE);
				holder.star5.setVisibility(View.VISIBLE);
			}

			// Set Star Rating
			if (dataItem.getRating() == 0.0) { // 0.0
				holder.star1.setImageResource(R.drawable.star_empty_small);
				holder.star2.setImageResource(R.drawable.star_empty_small);
				holder.star3.setImageResource(R.drawable.star_empty_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if (dataItem.getRating() == 1.0) { // 1.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_empty_small);
				holder.star3.setImageResource(R.drawable.star_empty_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if ((dataItem.getRating() < 1.0)) { // below 1.0
				// Reached for any rating below 1.0 other than 0.0, negative values included, each
				// showing a single half star.
				holder.star1.setImageResource(R.drawable.star_half_small);
				holder.star2.setImageResource(R.drawable.star_empty_small);
				holder.star3.setImageResource(R.drawable.star_empty_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if (dataItem.getRating() == 2.0) { // 2.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_empty_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if ((dataItem.getRating() < 2.0)) { // between 1.0 and 2.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_half_small);
				holder.star3.setImageResource(R.drawable.star_empty_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if (dataItem.getRating() == 3.0) { // 3.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_full_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if ((dataItem.getRating() < 3.0)) { // between 2.0 and 3.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_half_small);
				holder.star4.setImageResource(R.drawable.star_empty_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if (dataItem.getRating() == 4.0) { // 4.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_full_small);
				holder.star4.setImageResource(R.drawable.star_full_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if ((dataItem.getRating() < 4.0)) { // between 3.0 and 4.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_full_small);
				holder.star4.setImageResource(R.drawable.star_half_small);
				holder.star5.setImageResource(R.drawable.star_empty_small);

			} else if (dataItem.getRating() == 5.0) { // 5.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_full_small);
				holder.star4.setImageResource(R.drawable.star_full_small);
				holder.star5.setImageResource(R.drawable.star_full_small);

			} else if ((dataItem.getRating() < 5.0)) { // between 4.0 and 5.0
				holder.star1.setImageResource(R.drawable.star_full_small);
				holder.star2.setImageResource(R.drawable.star_full_small);
				holder.star3.setImageResource(R.drawable.star_full_small);
				holder.star4.setImageResource(R.drawable.star_full_small);
				holder.star5.setImageResource(R.drawable.star_half_small);

			}
		} else {
			// Turn View Off
			holder.star1.setVisibility(View.GONE);
			holder.star2.setVisibility(View.GONE);
			holder.star3.setVisibility(View.GONE);
			holder.star4.setVisibility(View.GONE);
			holder.star5.setVisibility(View.GONE);
		}

		// In portrait on a screen smaller than the large size class the address view is hidden;
		// its text is still set below.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!isTablet())
				holder.placeAddressTextView.setVisibility(View.GONE);
		}

		holder.placeAddressTextView.setText(dataItem.getVicinity());

		// The distance is treated as metres: multiplied by 0.00062137 for miles or divided by 1000
		// for kilometres, then formatted to two decimals in the default locale. For example, 1609
		// gives "1.00 mi" or "1.61 km".
		Float distanceAwayFloat = dataItem.getDistanceAway();

		// Get Distance Preference
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Re-read for every row, so a changed unit preference shows on the next redraw without
		// rebuilding the adapter.
		unitType = preferences.getString("distanceType", "mi");

		String distanceString = null;

		if (unitType.equals("mi")) { // Miles
			double milesDouble = distanceAwayFloat * 0.00062137;
			distanceString = String.format("%.2f", milesDouble) + " mi";
		} else { // Kilometres
			float kilometres = distanceAwayFloat / 1000;
			distanceString = String.format("%.2f", kilometres) + " km";
		}

		// Colour bands always use kilometres whatever unit is displayed: up to 5 km green, up to
		// 10 km orange, beyond that red. For example, 7500 becomes 7.5 and is orange.
		float kilometres = distanceAwayFloat / 1000;

		if (kilometres <= 5.0) {
			holder.placeDistanceTextView
					.setBackgroundColor(Color.rgb(204, 255, 204)); // Green
		} else if (kilometres <= 10) {
			holder.placeDistanceTextView
					.setBackgroundColor(Color.rgb(255, 229, 204)); // Orange
		} else {
			holder.placeDistanceTextView
					.setBackgroundColor(Color.rgb(255, 204, 204)); // Red
		}

		holder.placeDistanceTextView.setText("~ " + distanceString);
		return convertView;
	}

	/**
	 * Caches each row's child views so rebinding a recycled row skips repeated view lookups.
	 */
	static class PlaceViewHolder {
		AnimatedNetworkImageView placeIconImageView;
		TextView placeNameTextView;
		TextView placeTypeNameTextView;
		TextView placeAddressTextView;
		TextView placeDistanceTextView;
		ImageView star1, star2, star3, star4, star5;
	}

	/**
	 * Masks the size bits of screenLayout; because the size constants rise with screen size, large
	 * and extra-large both count as tablets.
	 */
	public boolean isTablet() {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

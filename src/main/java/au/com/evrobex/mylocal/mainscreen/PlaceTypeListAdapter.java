/*
 * Backs a place type list with one row per PlaceTypeItem, showing its name and icon. Rows are
 * reused through a view holder stored in each row's tag, and setData lets the owner swap in a new
 * list before notifying the view.
 */
package au.com.evrobex.mylocal.mainscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.evrobex.api.model.places.PlaceTypeItem;
import au.com.evrobex.mylocal.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceTypeListAdapter extends BaseAdapter {
	private Context context;
	private List<PlaceTypeItem> data;
	private LayoutInflater inflater = null;

	public PlaceTypeListAdapter(Activity activity, List<PlaceTypeItem> data) {
		context = activity;
		// A null list is replaced with an empty one, so getCount returns 0 instead of failing.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<PlaceTypeItem>();
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces the list without notifying the view; callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setData(List<PlaceTypeItem> data) {
		this.data = data;
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Ids are simply positions, so they do not stay with an item when the data changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		PlaceTypeViewHolder viewHolder;

		// A new row is inflated only when there is no recycled one; the text size and colour are
		// set once here because recycled rows keep them.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.list_placetype_row, null);
			viewHolder = new PlaceTypeViewHolder();
			viewHolder.placeTypeNameTextView = (TextView) rowView.findViewById(R.id.place_name);
			viewHolder.placeTypeIconImageView = (ImageView) rowView.findViewById(R.id.place_icon);
			viewHolder.placeTypeNameTextView.setTextSize(20);
			viewHolder.placeTypeNameTextView.setTextColor(Color.BLACK);
			rowView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in its tag, which saves the view lookups.
			viewHolder = (PlaceTypeViewHolder) rowView.getTag();
		}

		// Name and icon are set on every call, because a recycled row still shows the item it was
		// last bound to.
		PlaceTypeItem placeTypeItem = data.get(position);
		viewHolder.placeTypeNameTextView.setText(placeTypeItem.getName());
		viewHolder.placeTypeIconImageView.setImageResource(placeTypeItem.getImageResId());

		return rowView;
	}
	
	/**
	 * Caches a row's two child views.
	 */
	static class PlaceTypeViewHolder {
	    TextView placeTypeNameTextView;
	    ImageView placeTypeIconImageView;
	  }
}

/*
 * Supplies a ViewPager with one page per photo in the given list. Each page is inflated from a
 * layout that loads the photo's URL into a network image view and shows the photo's HTML
 * attributions as plain text. instantiateItem creates and adds a page and returns the view itself
 * as the page key, which isViewFromObject matches by identity and destroyItem removes. Pages are
 * sized so that, with several photos, part of the next one stays visible.
 */
package au.com.evrobex.mylocal.placescreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.evrobex.api.GooglePlacesApi;
import au.com.evrobex.api.model.places.detail.Photo;
import au.com.evrobex.mylocal.MyLocalApplication;
import au.com.evrobex.mylocal.R;
import au.com.evrobex.util.AnimatedNetworkImageView;

import java.util.List;

public class PhotosPagerAdapter extends PagerAdapter {
	protected List<Photo> photoList;
	protected Activity activity;
	
	public PhotosPagerAdapter(Activity act, List<Photo> photoList){
		this.photoList = photoList;
		activity = act;
	}
	
	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater)container.getContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the layout params are supplied when the view is added to
		// the container below.
		View view = inflater.inflate(R.layout.pager_photo, null);
		
		int height;
		// Large screens request a taller image: 200 on a tablet, 180 otherwise, passed as the size
		// argument of the photo URI.
		if (isTablet(activity)) {
			height = 200;
		} else {
			height = 180;
		}
  
	    AnimatedNetworkImageView imageView = (AnimatedNetworkImageView) view.findViewById(R.id.photo);
	    imageView.setDefaultImageResId(R.drawable.placeholder);
	    imageView.setImageUrl(GooglePlacesApi.getPlacePhotoUri(photoList.get(position).getPhotoReference(), true, height).toString()
	            , MyLocalApplication.getInstance().getImageLoader());
	    
	    TextView photoTextView = (TextView)view.findViewById(R.id.photo_text);
	    
	    // Attributions are joined after "By " with a trailing space each, e.g. ["A", "B"] gives
	    // "By A B ", and Html.fromHtml reduces any markup to its text; a null or empty list hides
	    // the text view instead.
	    if(photoList.get(position).getHtmlAttributions() != null && photoList.get(position).getHtmlAttributions().size() > 0){
	    	photoTextView.setVisibility(View.VISIBLE);
	    
	    
		    String authors = "By ";
		    
		    for(String att : photoList.get(position).getHtmlAttributions()){
		    	authors += att + " ";
		    }
		    
		    photoTextView.setText(Html.fromHtml(authors).toString());
	    }else{
	    	photoTextView.setVisibility(View.GONE);
	    }
	    
	    container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		return view;
	}
	 
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	   container.removeView((View) object);
	}
	
	@Override
	public float getPageWidth(int position) {
		return (getCount() == 1 ? 1f : 0.9f); //Show one photo taking up entire screen, more photos slightly shorter for a preview effect
	}
	public static boolean isTablet(Context ctx) {
		// Masks out the size bits of screenLayout and compares them with LARGE, so both large and
		// xlarge layouts count as a tablet.
		return (ctx.getResources().getConfiguration().screenLayout
		& Configuration.SCREENLAYOUT_SIZE_MASK)
		>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}

}

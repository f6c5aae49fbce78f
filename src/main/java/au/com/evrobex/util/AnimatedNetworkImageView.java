/*
 * Fades each bitmap in from transparent to opaque over 300 ms when Volley delivers it.
 */
package au.com.evrobex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView that fades its loaded image in.
 */
public class AnimatedNetworkImageView extends NetworkImageView {

    private static final int FADE_IN_MILLIS = 300;

    public AnimatedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap, which clears the view, is not animated and leaves alpha as it was.
        if (bm != null) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_IN_MILLIS);
        }
    }
}

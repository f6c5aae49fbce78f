/*
 * Callback that passes a new Location, with a Context, to its implementer.
 */
package au.com.evrobex.util;

import android.content.Context;
import android.location.Location;

public interface LocationUpdateInterface {
    void updateLocation(Context context, Location location);
}

package au.com.evrobex.mylocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import au.com.evrobex.mylocal.mainscreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    @Test
    public void launcherStartsMainActivityListingThePlaceTypes() throws Exception {
        Activity activity = launchMainScreen().get();
        assertTrue(activity instanceof MainActivity);

        ListView allTypes = (ListView) activity.findViewById(R.id.place_type_list);
        assertTrue(allTypes.isShown());
        assertEquals("Accounting", texts(allTypes, R.id.place_name).get(0));
    }
}

/*
 * Static helpers shared by the app's screens. Favourite places and favourite place types are each
 * stored as one Gson JSON array string in a single private SharedPreferences file. Every add,
 * remove or lookup reads and parses the whole list, and every add or remove writes the whole list
 * back. Other helpers save and load ints in the same file, check Play Services, GPS and network
 * state and show dialogs when one is missing, and build ad requests with test devices. The
 * constants also supply the bundle keys and the run-time flags the screens read.
 */
package au.com.evrobex.mylocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import au.com.evrobex.api.model.places.PlaceTypeItem;
import au.com.evrobex.api.model.places.search.PlaceItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Settings {

    /** For setting current view */
    public static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * Preference key holding the favourite places as one JSON array string.
     */
    public static final String PREFERENCE_FAVOURITE_PLACES = "favourite_places";

    /**
     * Preference key holding the favourite place types as one JSON array string.
     */
    public static final String PREFERENCE_FAVOURITE_PLACE_TYPES = "favourite_place_types";

    /** Bundle key for a place */
    public static final String BUNDLE_NAME_PLACE = "place";

    /** Bundle key for place types */
    public static final String BUNDLE_NAME_PLACE_TYPES = "bundle_place_types";

    /** Bundle key for a list of places */
    public static final String BUNDLE_NAME_PLACE_LIST = "place_list";

    /** Bundle key for the user's location */
    public static final String BUNDLE_NAME_USER_LOCATION = "user_location";

    public static final String BUNDLE_LAT = "lat";
    public static final String BUNDLE_LNG = "long";

    /** Do not use a cached value */
    public static final boolean USE_CACHE = false;

    public static final int TEST_RADIUS = 5000;
    public static final double TEST_LAT = -33.828929;
    public static final double TEST_LNG = 151.088048;
    // Values outside the valid coordinate range
    public static final double LAT_OUT_OF_RANGE = 200;
    public static final double LNG_OUT_OF_RANGE = 200;

    /** Type for converter for list of favourite place types */
    private static final Type PLACE_TYPE_LIST_TYPE = new TypeToken<List<PlaceTypeItem>>() {
    }.getType();

    /** Type for converter for list of favourited places */
    private static final Type PLACES_LIST_TYPE = new TypeToken<List<PlaceItem>>() {
    }.getType();

    /**
     * Every preference read and write here uses this one file name in MODE_PRIVATE, so favourites
     * and int settings share it. Renaming it would leave earlier stored data unread.
     */
    private static final String SETTINGS_NAMESPACE = "my_local_namespace";

    /** Show the "rate this app" prompt */
    public static boolean SHOW_REVIEW_PROMPT = true;

    /** Track changes in user's location */
    public static boolean TRACK_USER = true;

    /** Should we show ads */
    public static boolean SHOW_ADS = true;

    /** Should we show the interstital ad, or have we already so we won't disturb the user */
    public static boolean SHOWN_INTERSTITIAL_AD = true;

    /** Whether the maps group places into clusters */
    public static boolean USE_CLUSTERED_MAPS = false;

    /** Base URL of the Places and Directions web services; runs and tests point it at their replacement */
    public static String WEB_SERVICE_BASE_URL = "https://maps.googleapis.com/maps/api/";

    /** Test devices for AdMob */
    public static final String[] TEST_DEVICES = {AdRequest.DEVICE_ID_EMULATOR, "F38A75363DE6A356758268E8ABCE8E8E"};

    /**
     * Is this using the clustered maps implementation?
     */
    public static boolean useClusteredMaps() {
        // Returns the mutable static flag, so a run-time change to USE_CLUSTERED_MAPS is seen by
        // later calls.
        return USE_CLUSTERED_MAPS;
    }

    /**
     * Matching is by getId and equals, not by object identity. Each stored place needs a non-null
     * id, because equals is called on it.
     */
    public static boolean isInPlaceList(Context context, PlaceItem place) {
        boolean res = false;
        // Rereads and reparses the stored JSON on every call; there is no in-memory cache.
        List<PlaceItem> currentPlaces = getPlacesList(context);
        if (currentPlaces != null) {
            for (PlaceItem storedPlace : currentPlaces) {
                if (storedPlace.getId().equals(place.getId())) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    public static void removePlaceFromPlaceList(Context context, PlaceItem place) {
        List<PlaceItem> currentPlaces = getPlacesList(context);
        if (currentPlaces != null) {
            // Uses the iterator's remove, because removing through the list during a for-each
            // throws ConcurrentModificationException. Every entry with a matching id is removed,
            // not only the first.
            Iterator<PlaceItem> i = currentPlaces.iterator();
            while (i.hasNext()) {
                PlaceItem storedPlace = i.next();
                if (storedPlace.getId().equals(place.getId())) {
                    i.remove();
                }
            }

            // Writes the list back even when nothing matched. When nothing was stored, nothing is
            // written.
            savePlacesList(context, currentPlaces);
        }
    }

    public static void addPlaceToPlaceList(Context context, PlaceItem place) {
        List<PlaceItem> currentPlaces = getPlacesList(context);
        // For the first favourite nothing is stored yet, so an empty list is started and the
        // duplicate check is skipped.
        if (currentPlaces == null) {
            currentPlaces = new ArrayList<PlaceItem>();
        } else if (isInPlaceList(context, place)) {
            return;
        }
        currentPlaces.add(place);
        // New places are appended, so the stored list keeps insertion order.
        savePlacesList(context, currentPlaces);
    }

    public static void savePlacesList(Context context, List<PlaceItem> allPlaces) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAMESPACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A null list writes nothing and the previous value stays; the editor is simply dropped.
        if (allPlaces != null) {
            editor.putString(PREFERENCE_FAVOURITE_PLACES, new Gson().toJson(allPlaces));
            // commit writes synchronously before returning, so a getPlacesList call right
            // afterwards sees the new JSON.
            editor.commit();
        }
    }

    public static List<PlaceItem> getPlacesList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAMESPACE, Context.MODE_PRIVATE);
        String jsonString = settings.getString(PREFERENCE_FAVOURITE_PLACES, null);

        // Gson returns null for a null string, so before the first save this returns null, not an
        // empty list, and the callers above check for that. PLACES_LIST_TYPE carries the generic
        // element type, so the elements come back as PlaceItem objects rather than maps.
        return new Gson().fromJson(jsonString, PLACES_LIST_TYPE);
    }

    public static boolean isInPlaceTypeList(Context context, PlaceTypeItem placeType) {
        boolean res = false;
        List<PlaceTypeItem> currentPlaceTypes = getPlaceTypeList(context);
        if (currentPlaceTypes != null) {
            for (PlaceTypeItem storedPlaceType : currentPlaceTypes) {
                // Same id rule as for places: each stored type's id must be non-null.
                if (storedPlaceType.getId().equals(placeType.getId())) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    public static void removePlaceTypeFromPlaceTypeList(Context context, PlaceTypeItem placeType) {
        List<PlaceTypeItem> currentPlaceTypes = getPlaceTypeList(context);
        if (currentPlaceTypes != null) {
            Iterator<PlaceTypeItem> i = currentPlaceTypes.iterator();
            while (i.hasNext()) {
                PlaceTypeItem storedPlaceType = i.next();
                if (storedPlaceType.getId().equals(placeType.getId())) {
                    i.remove();
                }
            }

            // Written back even if no id matched; nothing is written when no list was stored.
            savePlacesTypeList(context, currentPlaceTypes);
        }
    }

    public static void addPlaceTypeToPlaceTypeList(Context context, PlaceTypeItem placeType) {
        List<PlaceTypeItem> currentPlaceTypes = getPlaceTypeList(context);
        // First favourite type: start an empty list and skip the duplicate check.
        if (currentPlaceTypes == null) {
            currentPlaceTypes = new ArrayList<PlaceTypeItem>();
        } else if (isInPlaceTypeList(context, placeType)) {
            return;
        }
        currentPlaceTypes.add(placeType);
        savePlacesTypeList(context, currentPlaceTypes);
    }

    public static void savePlacesTypeList(Context context, List<PlaceTypeItem> allPlaceTypes) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAMESPACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (allPlaceTypes != null) {
            editor.putString(PREFERENCE_FAVOURITE_PLACE_TYPES, new Gson().toJson(allPlaceTypes));
            editor.commit();
        }
    }

    public static List<PlaceTypeItem> getPlaceTypeList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAMESPACE, Context.MODE_PRIVATE);
        String jsonString = settings.getString(PREFERENCE_FAVOURITE_PLACE_TYPES, null);

        // Null until the first save, because Gson returns null for the missing string.
        return new Gson().fromJson(jsonString, PLACE_TYPE_LIST_TYPE);
    }

    /**
     * Used to load settings from shared preferences
     */
    public static int loadInt(Context context, String name, int defaultValue) {
        int result = defaultValue;
        try {
            SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAMESPACE, Context.MODE_PRIVATE);
            // getInt throws ClassCastException when the stored value under name is not an int;
            // that and any other exception return defaultValue.
            result = settings.getInt(name, defaultValue);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Used to save settings to shared preferences
     */
    public static void saveInt(Context context, String name, int newValue) {
        // Unlike loadInt there is no catch here. Because the file is shared with the favourites,
        // name must not be one of the favourite keys or it replaces that JSON.
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAMESPACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, newValue);
        editor.commit();
    }

    /**
     * Used to check for place types; sorts the given array in place
     */
    public static boolean contains(int[] ids, int checkedId) {
        // Sorting happens in place, so the caller's array is reordered. binarySearch is only
        // correct on sorted input.
        Arrays.sort(ids);
        // binarySearch returns the index when found and a negative insertion point otherwise. For
        // example, ids {3,1,2} with checkedId 2 sort to {1,2,3}, the search returns 1 and the
        // method returns true; checkedId 4 gives -4 and the method returns false.
        return Arrays.binarySearch(ids, checkedId) >= 0;
    }

    /**
     * Is Google Play Services available?
     */
    public static boolean checkPlayServices(Activity activity) {
        // Stays true only when the status is SUCCESS; both failure branches below set it to false.
        boolean result = true;
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS != resultCode) {
            // Google Play services was not available for some reason
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // A recoverable problem shows the library's own error dialog and leaves the
                // activity open.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
            } else {
                Log.i("not supported", "This device is not supported.");
                // An unrecoverable problem finishes the given activity, so callers should stop
                // work when false is returned.
                activity.finish();
            }
            result = false;
        }

        return result;
    }

    /**
     * Is GPS Available?
     */
    public static boolean checkGPS(Activity activity) {
        boolean result = true;

        // Is the GPS currently enabled
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location being enabled does not count.
        boolean isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // If it's not enabled, ask the user to enable it.
        if (!isEnabled) {
            // The dialog is shown without waiting for the user's choice, and false is returned at
            // once.
            showGPSDisabledAlertToUser(activity);
            result = false;
        }

        return result;
    }

    /**
     * Alert the user to enable the GPS.
     */
    private static void showGPSDisabledAlertToUser(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // The dialog is not cancellable, so the back key does not dismiss it and the user must
        // pick a button.
        alertDialogBuilder.setMessage("GPS is disabled on your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Go to Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings; returning from them does not
                                // trigger a new check here.
                                activity.startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Is internet available?
     */
    public static boolean checkInternet(Context ctx) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Any connected active network counts, roaming or not, since both inner branches set
        // connected to true.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.isRoaming()) {
                // if connected with internet
                connected = true;
            } else if (networkInfo.isConnected()) {
                connected = true;
            }
        } else {
            // No active network, or one that is not connected, shows the dialog before returning
            // false.
            showNoConnectionDialog(ctx);
            connected = false;
        }
        return connected;
    }

    /**
     * Shows dialog if there is no internet connection.
     */
    public static void showNoConnectionDialog(Context ctx) {
        // ctx has to be able to host a window, normally an Activity, for this dialog to be shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);

        builder.setMessage("Internet is disabled on your device. Would you like to enable it?");
        builder.setTitle("Internet is disabled");
        builder.setPositiveButton("Go to Settings Page To Enable Internet",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the wireless settings screen, started from the same context that
                        // showed the dialog.
                        ctx
                                .startActivity(new Intent(
                                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel does nothing more than let the dialog close.
                        return;
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                return;
            }
        });
        // Unlike the GPS dialog, this one is cancellable, and cancelling only closes it.
        builder.show();
    }

    /**
     * Add test devices to AdMob
     */
    public static AdRequest.Builder addTestDevices(AdRequest.Builder adRequestBannerBuilder) {
        // Each entry of TEST_DEVICES is added; the emulator constant marks requests from an
        // emulator as test requests.
        for (String testDevice : TEST_DEVICES) {
            adRequestBannerBuilder.addTestDevice(testDevice);
        }

        // Returns the same builder it was given, so calls can be chained.
        return adRequestBannerBuilder;
    }

    /**
     * Provides an AdMob Builder with test devices already added
     */
    public static AdRequest.Builder getBuilderWithTestDevices() {
        // A new builder is created on each call, so callers never share one.
        AdRequest.Builder builder = new AdRequest.Builder();
        return addTestDevices(builder);
    }

}

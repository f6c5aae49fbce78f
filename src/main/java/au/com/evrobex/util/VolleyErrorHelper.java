/*
 * Turns a Volley error object into a user-facing message string from the app's resources.
 * getMessage sorts the error by type. For server or authentication failures, handleServerError
 * picks the text by the HTTP status of the attached response.
 */
package au.com.evrobex.util;

import android.content.Context;

import au.com.evrobex.mylocal.R;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/*
 * This class is meant to extract an appropriate message with a given VolleyError object.
 */

public class VolleyErrorHelper {

	/**
	 * Checks run in order: timeout, then server or auth failure, then network or no-connection.
	 * Anything else, including objects that are not Volley errors, gets the general error text.
	 */
	public static String getMessage(Object error, Context ctx) {
		return (error instanceof TimeoutError) ? ctx.getResources()
				.getString(R.string.general_server_down) : isServerProblem(error) ?

				handleServerError(error, ctx) :

		(isNetworkProblem(error) ? ctx.getResources().getString(
				R.string.networking_error) : ctx.getResources().getString(
				R.string.general_error));
	}

	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	/**
	 * The cast holds because only ServerError or AuthFailureError instances reach here. Listed
	 * status codes map to their own strings, so 403 gives http_error_403. Other codes give the
	 * server-down text, and a missing response gives the general error text.
	 */
	private static String handleServerError(Object err, Context ctx) {
		VolleyError error = (VolleyError) err;
		String message;

		NetworkResponse response = error.networkResponse;

		if (response != null) {
			switch (response.statusCode) {

			case 304:
				message = ctx.getResources().getString(R.string.http_error_304);
				break;
			case 400:
				message = ctx.getResources().getString(R.string.http_error_400);
				break;
			case 401:
				message = ctx.getResources().getString(R.string.http_error_401);
				break;
			case 402:
				message = ctx.getResources().getString(R.string.http_error_402);
				break;
			case 403:
				message = ctx.getResources().getString(R.string.http_error_403);
				break;
			case 404:
				message = ctx.getResources().getString(R.string.http_error_404);
				break;
			case 500:
				message = ctx.getResources().getString(R.string.http_error_500);
				break;
			case 502:
				message = ctx.getResources().getString(R.string.http_error_502);
				break;
			case 503:
				message = ctx.getResources().getString(R.string.http_error_503);
				break;
			default:
				message = ctx.getResources().getString(
						R.string.general_server_down);
				break;
			
			}
		} else {
			message = ctx.getResources().getString(R.string.general_error);
		}
		return message;
	}
}

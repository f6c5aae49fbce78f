package au.com.evrobex.util;

import android.app.ProgressDialog;
import android.content.Context;

public class AlertDialogManager {
	
	/**
	 * Function to build the dialog message
	 * */	
	@SuppressWarnings("deprecation")
	public static  ProgressDialog buildLoadingMessage(Context context, String title, String message, Boolean status) {		
		// Builds the dialog without showing it. Show it later with
		// showLoadingMessage(ProgressDialog).
		ProgressDialog pg = new ProgressDialog(context);
		// status decides whether the back button can cancel the dialog.
		pg.setCancelable(status);
		pg.setTitle(title);
		pg.setMessage(message);
		return pg;	 
	}
	
	/**
	 * Function to build and show the dialog message
	 * */
	@SuppressWarnings("deprecation")
	public static  ProgressDialog showLoadingMessage(Context context, String title, String message, Boolean status) {		
		ProgressDialog pg = new ProgressDialog(context);
		pg.setCancelable(status);
		pg.setTitle(title);
		pg.setMessage(message);
		pg.show();
		return pg;	 
	}
	
	/**
	 * Function to show the dialog message
	 * */
	@SuppressWarnings("deprecation")
	public static  ProgressDialog showLoadingMessage(ProgressDialog pg) {
		
		pg.show();
		return pg;	 
	}
	
	/**
	 * Function to hide the dialog message
	 * */
	public static  void hideLoadingMessage(ProgressDialog pg) {
		// pg must not be null.
		pg.hide();
		pg.dismiss();
	}
	
}

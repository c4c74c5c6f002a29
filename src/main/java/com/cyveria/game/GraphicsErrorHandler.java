/*
 * Treats an error as a graphics failure when its text contains glError or EGL_BAD_ALLOC: it shows
 * an ErrorReportDialog with code 70 and the two-part graphics message, then returns true. Any
 * other error, or a null one, returns false.
 */
package com.cyveria.game;

import android.content.Context;

import com.cyveria.rollajoint.R;

public class GraphicsErrorHandler implements ErrorHandler{

	@Override
	public boolean handleError(Context context, int code, String message, Throwable error) {
		if (error != null) {
        	String errMsg = error.toString();
        	if ( errMsg.contains("glError") || 
        		 errMsg.contains("EGL_BAD_ALLOC") 
        		) {
        		new ErrorReportDialog(
        			context, 
		        	70, 
		        	Strings.getString(R.string.error_graphics_title), 
		        	Strings.getString(R.string.error_graphics_message_part_1) + "\n\n" +
		        	Strings.getString(R.string.error_graphics_message_part_2)
    				);
	        	return true;
        	}       	
    	}	
		return false;
	}
}

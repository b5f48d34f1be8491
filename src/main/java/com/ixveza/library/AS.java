/*
 * Holds the constants the licensing classes share and a set of logging helpers. The constants
 * cover the content-provider URIs, the companion package name, the RSA key and signature algorithm
 * names, and the result codes. Each helper writes under TAG only when Log.isLoggable reports that
 * tag enabled at the level the helper tests, so callers never guard their own log calls.
 */
package com.ixveza.library;

import android.net.Uri;
import android.util.Log;

public class AS {
	public static final String VERSION = "1.2.2";
	public static final Uri CHECK_URI = Uri.parse("content://com.ixveza.IxveZaProvider/check");
	/**
	 * IxveZa and IxveZaActivity append the calling app's package name to this URI and read column
	 * 0 of the first row as the Base64 authentication key.
	 */
	public static final Uri SYNC_URI  = Uri.parse("content://com.ixveza.IxveZaProvider/pname");
	public static final String IXVEZA_PACKAGE  = "com.ixveza";
	public static final String IXVEZA_REGISTER = "com.ixvezaLogin";
	
	public static final String 	TAG 				 = "ASLib";
	public static final String  KEY_FACTORY_ALGORITHM = "RSA";
	public static final String  SIGNATURE_ALGORITHM   = "SHA1withRSA";
	
	/**
	 * IxveZa keeps one of these in last_error. It starts as NOT_INITIALIZED. The shown code also
	 * sets AUTHORIZED, NOT_AUTHORIZED, INTERNAL_ERROR and DECLINED.
	 */
	public enum ApplicationErrorCode {
		AUTHORIZED, NOT_INSTALLED, NOT_INITIALIZED, NOT_AUTHORIZED, IXVEZA_MISSING, INTERNAL_ERROR, SLOTS_FULL, DECLINED
	};
	    
	
    public static void debug(String msg) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.d(TAG, msg);
        }
    }

    
    public static void debug(String msg, Throwable e) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, msg, e);
        }
    }

    
    public static void error(String msg) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, msg);
        }
    }

    
    public static void error(String msg, Throwable e) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, msg, e);
        }
    }


    public static void info(String msg) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, msg);
        }
    }
    
    
    public static void info(String msg, Throwable e) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, msg, e);
        }
    }
    
    
    public static void verbose(String msg) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.v(TAG, msg);
        }
    }

    
    public static void verbose(String msg, Throwable e) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, msg, e);
        }
    }
    
    
    public static void warn(String msg) {
        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, msg);
        }
    }

    
    public static void warn(String msg, Throwable e) {
        if (Log.isLoggable(TAG, Log.WARN)) {
            Log.w(TAG, msg, e);
        }
    }

}

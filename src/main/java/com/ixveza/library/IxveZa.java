/*
 * Decides whether this app holds an unexpired, device-bound authorization key and prompts the user
 * when it does not. The constructor runs init, which reads a Base64 X.509 RSA public key from the
 * application meta-data entry "IxveZaKey"; validate and checkAuth both rely on it. Each of them
 * Base64-decodes a key string, decrypts it with that key, parses the JSON into ResponseData and
 * accepts it only if the timestamp is later than the current Unix second and the deviceID equals
 * getDeviceId. validate reads the key from the launching intent, while checkAuth queries the
 * provider. Outcomes are kept in last_error.
 */
package com.ixveza.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.util.Base64;
import com.util.Base64DecoderException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class IxveZa {
	/**
	 * The activity passed to the constructor, used for package lookups, the launching intent,
	 * provider queries, system services, dialogs and starting activities.
	 */
	private Activity 				mContext = null;
	/**
	 * Set by promptForDownload; the splash page's install and decline callbacks cancel it, so they
	 * expect that dialog to have been shown first.
	 */
	private Dialog					mDialog;
	public static final String 		PROVIDER_NAME   = "com.ixveza.IxveZaProvider";
	/**
	 * Stays null when init cannot read or decode the meta-data key.
	 */
	private PublicKey 				ixveZaKey    = null;
	/**
	 * While this is INTERNAL_ERROR, from init or a failed decryption, checkAuth returns false at
	 * once without querying the provider.
	 */
	private AS.ApplicationErrorCode last_error	    = AS.ApplicationErrorCode.NOT_INITIALIZED;
	/**
	 * Limits promptToLaunchIxveZa to the first checkAuth call that finds no provider row; it is
	 * flipped to true and never reset.
	 */
	private boolean					showOnce        = false;
	
	public IxveZa(Activity context) {
		mContext = context;
		init();
	}


	/** 
	 * checks to see if IxveZa is installed.
	 * @return true if IxveZa is installed, false otherwise
	 */
	public boolean ixveZaInstalled() {
		boolean app_installed = false;
		try {
			mContext.getPackageManager().getPackageInfo(AS.IXVEZA_PACKAGE, 0);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException ex) {
		}
		return app_installed;
	}
	
	
	/**
	 * Determines if the application authentication is valid
	 * @return true if the app authentication is valid, false otherwise
	 */
	public boolean validate() {
		AS.debug( "Auth Check" );
		String 		authenticationKey   = "";
		boolean 	valid	  = false;
		String 		deviceID = getDeviceId();
		Intent      rintent  = mContext.getIntent();

        // The key comes from the "ixveza_key" extra that IxveZaActivity.startClientActivity sets;
        // a missing or empty extra skips decryption and returns false without touching last_error.
        authenticationKey = rintent.getStringExtra("ixveza_key");
		if( authenticationKey != null && authenticationKey.length() > 0 ) {
			AS.debug("authKey length: " + authenticationKey.length() );
			try {			
				// The key string is Base64 ciphertext, and decrypting it with the meta-data public
				// key yields UTF-8 JSON that ResponseData.parse turns into a timestamp and a
				// deviceID.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding" );
				cipher.init( Cipher.DECRYPT_MODE, ixveZaKey );
				byte clear[] = cipher.doFinal(Base64.decode( authenticationKey));
				String json = new String(clear, "UTF8");
				ResponseData data = ResponseData.parse( json );
				AS.debug("timestamp:" + data.timestamp);
				AS.debug("current time: " + System.currentTimeMillis()/1000);

				//check the timestamp
				if(  data.timestamp > (System.currentTimeMillis()/1000) ) {
					//check the device id
					AS.debug( "data.deviceID=" + data.deviceID);
					AS.debug( "deviceID=" + deviceID );
					// Both checks must pass. The timestamp is compared in whole seconds, so a
					// timestamp of 1000 is accepted while the current second is 999 and rejected
					// at 1000. The deviceID must equal getDeviceId exactly, case included.
					if( data.deviceID.compareTo(deviceID) == 0 ) {
						valid = true;
					}
				}
			}
			catch (NoSuchAlgorithmException e) {
				// A missing RSA cipher is rethrown unchecked, so it reaches the caller rather than
				// counting as a failed authorization.
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				AS.error( "Invalid public key.");
				// Every other failure records INTERNAL_ERROR and leaves valid false, which also
				// makes later checkAuth calls return false immediately.
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (NoSuchPaddingException e) {
				AS.verbose( "BadPadding.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (IllegalBlockSizeException e) {
				AS.verbose( "IllegalBlockSize.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (BadPaddingException e) {
				AS.verbose( "BadPadding.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (Base64DecoderException e) {
				AS.verbose( "DecoderException.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (UnsupportedEncodingException e) {
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} 
		}
		
		// validate never sets AUTHORIZED; only checkAuth does.
		return valid;
	}
	
	/**
	 * Checks the authentication key that IxveZa holds for this application
	 * @param quit not used
	 * @return true if app is authenticated
	 */
	private boolean checkAuth( boolean quit ) {
		String 		 		 authKey   = "";
		String 		 		 deviceID;
		Uri 				 featureUri;

		AS.debug( "Auth Check" );
		// Both early exits come before any provider query, and a missing companion package leaves
		// last_error as it was.
		if( last_error == AS.ApplicationErrorCode.INTERNAL_ERROR ) {
			return false;
		}
		else if( ixveZaInstalled() == false ) {
			return false;
		}

		deviceID = getDeviceId();
		featureUri = Uri.withAppendedPath( AS.SYNC_URI, mContext.getPackageName());
		// The activity manages the returned cursor; the key is column 0 of the first row.
		Cursor c = mContext.managedQuery(featureUri,  null, null, null, null );
		if( c.moveToFirst() ) { 
			authKey = c.getString(0); 
			AS.debug( "authKey length=" + (authKey == null ? 0 : authKey.length()));
		} 
		else if( showOnce == false ) {
			// With no row, the user is asked once per instance to launch the companion app, and
			// authKey stays empty, so the call ends in NOT_AUTHORIZED.
			promptToLaunchIxveZa();
			showOnce = !showOnce;
		}

		// An empty key, whether from no row or an empty first column, records NOT_AUTHORIZED.
		if( authKey.length() == 0 ) {
			last_error		 = AS.ApplicationErrorCode.NOT_AUTHORIZED;
		}
		else {
			AS.debug("authKey length: " + authKey.length() );
			try {			
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding" );
				cipher.init( Cipher.DECRYPT_MODE, ixveZaKey );
				byte clear[] = cipher.doFinal(Base64.decode( authKey));
				String json = new String(clear, "UTF8");
				ResponseData data = ResponseData.parse( json );
				AS.debug("timestamp:" + data.timestamp);
				AS.debug("current time: " + System.currentTimeMillis()/1000);

				//check the timestamp
				if(  data.timestamp > (System.currentTimeMillis()/1000) ) {
					//check the device id
					AS.debug( "data.deviceID=" + data.deviceID);
					AS.debug( "deviceID=" + deviceID );
					if( data.deviceID.compareTo(deviceID) == 0 ) {
						// AUTHORIZED is set only here. An expired timestamp or a device mismatch
						// falls through to return false and keeps the earlier last_error.
						last_error = AS.ApplicationErrorCode.AUTHORIZED;
						return true;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				AS.error( "Invalid public key.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (NoSuchPaddingException e) {
				AS.verbose( "BadPadding.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (IllegalBlockSizeException e) {
				AS.verbose( "IllegalBlockSize.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (BadPaddingException e) {
				AS.verbose( "BadPadding.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (Base64DecoderException e) {
				AS.verbose( "DecoderException.");
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} catch (UnsupportedEncodingException e) {
				last_error	 	 = AS.ApplicationErrorCode.INTERNAL_ERROR;
			} 
		}
		return false;
	}

	
	/** returns true if we are authorized.
	 * 
	 * @return true if this application is authorized  
	 */
	public boolean checkAuth() {
		// Public entry point for the provider check; see the private overload for how the result
		// is reached.
		return checkAuth( false );
	}


    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager 	 wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        String 			 str_app_did = null;
        MessageDigest    md = null;

        // The raw identifier joins the telephony device ID and the Wi-Fi MAC string; string
        // concatenation turns a null part into the text "null".
        String deviceId = tm.getDeviceId();
        String macAddr = wm.getConnectionInfo().getMacAddress();
        str_app_did = deviceId + macAddr;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update((str_app_did).getBytes(),0, str_app_did.length());
        byte[] b_md5 = md.digest();
        str_app_did= new String();
        // Each digest byte becomes two hex digits. Masking with 0xff gives 0 to 255, and values up
        // to 0xf get a leading zero, so 0x0a gives "0a" and 0xc3 gives "c3". The 16 MD5 bytes make
        // 32 characters, which are upper-cased before validate and checkAuth compare them.
        for(int i=0; i < b_md5.length; i++) {
            int t_int =  ( b_md5[i] & 0xff );
            if( t_int <= 0xf ) {
                str_app_did += "0";
            }
            str_app_did += Integer.toHexString( t_int );
        }
        str_app_did= str_app_did.toUpperCase();
        AS.debug( "generated deviceID: " + str_app_did );
        return str_app_did; 
    }

    public AS.ApplicationErrorCode getLastError() { 
        return last_error;
    }

    public void promptForDownload() {
        // Shows the splash WebView in a translucent, titleless dialog and keeps the dialog in
        // mDialog so the page's script callbacks can close it.
        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        SplashView splashView = new SplashView(mContext);
        mDialog.setContentView(splashView);
        mDialog.show();
    }

    public void promptToLaunchIxveZa() {
        // Both buttons share btnOnClick, and only the positive one acts.
        new AlertDialog.Builder(mContext)
            .setTitle("IxveZa Subscription")
            .setMessage("There was an issue authenticating this application, you should launch IxveZa to verify your account.")
            .setPositiveButton("IxveZa", btnOnClick)
            .setNegativeButton("Continue", btnOnClick)
            .create().show();
    }

    /**
     * The positive button starts the companion package's ManagerActivity explicitly by component,
     * in a new task; "Continue" just lets the dialog close.
     */
    DialogInterface.OnClickListener btnOnClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.ixveza", "com.ixveza.ManagerActivity"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    };

    private void init() {
        String key_data = "";
        try {
            // Appending "" makes the meta-data value a string, so a missing entry becomes the text
            // "null" rather than null.
            key_data = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.get("IxveZaKey") + "";
            ixveZaKey = generatePublicKey( key_data );	
        } catch( PackageManager.NameNotFoundException nnfe ) {
            // A name lookup failure leaves last_error unchanged and ixveZaKey null, whereas a bad
            // key from generatePublicKey records INTERNAL_ERROR, so checkAuth refuses from then
            // on.
            AS.error( "NameNotFound: " + nnfe.toString());
        } catch( IllegalArgumentException argError ) {
            AS.error( "Argument Exception: " + argError.toString());
            last_error     = AS.ApplicationErrorCode.INTERNAL_ERROR;
        }

    }

    
    /**
     * Decodes Base64 into X.509 SubjectPublicKeyInfo bytes and builds an RSA public key. Decoding
     * and spec errors become IllegalArgumentException for init to catch, and a missing RSA
     * algorithm is rethrown unchecked.
     */
    private PublicKey generatePublicKey( String encodedPublicKey ) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(AS.KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } 
        catch (Base64DecoderException e) {
            AS.error( "Could not decode from Base64.");
            throw new IllegalArgumentException(e);
        }
        catch (InvalidKeySpecException e) {
            AS.error( "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }


	/**
	 * A WebView that loads the bundled asset page with JavaScript on and zoom and scrollbars off;
	 * the page calls back through the object registered as "ASClient".
	 */
	public class SplashView extends WebView {
		private final String url =  "file:///android_asset/index.html";

        public SplashView(Context context) {
            super(context);
            init();
        }

        public SplashView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public SplashView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Writes prompted=true to the private "ixveZa" preferences, the flag IxveZaActivity.init
         * reads to decide whether to show the download prompt again; commit writes synchronously.
         */
        private void set_prompted() {
            SharedPreferences pref = mContext.getSharedPreferences( "ixveZa", Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean( "prompted", true );
            editor.commit();
        }

        
        public void init() {
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setUseWideViewPort( false );
            settings.setBuiltInZoomControls( false );
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            // Page script can reach only the JsInterface methods marked @JavascriptInterface.
            addJavascriptInterface( new JsInterface(), "ASClient");
            setWebViewClient(new MyWebViewClient());
            setWebChromeClient(new WebChromeClient());
            loadUrl(url);
        }

        public final class JsInterface {
            @JavascriptInterface
            public void install() {
                AS.debug("install from js interface" );
                // Opens the join page in a browser through ACTION_VIEW, with this app's package
                // name as the referrer parameter, then closes the dialog and records that the user
                // was prompted.
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://www.ixveza.co/mobile/join_now/?referrer=" + mContext.getPackageName() ) );
                mContext.startActivity(intent);
                mDialog.cancel();
                set_prompted();
            }

            @JavascriptInterface
            public void decline() {
                AS.debug("decline from js interface" );
                mDialog.cancel();
                // Replaces any earlier last_error, including INTERNAL_ERROR, so checkAuth's early
                // refusal no longer applies afterwards.
                last_error = AS.ApplicationErrorCode.DECLINED;
                set_prompted();
            }
        }

        private class MyWebViewClient extends WebViewClient {
            @Override
            public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
                // Load errors are only logged, and the dialog stays open.
                AS.debug("Failed to load: " + failingUrl );
                AS.debug("Webview error occurred: " + description);
            }
        }
	}
}

/*
 * Gates a client activity behind the authorization key. onCreate runs init, which reads the client
 * class name from this activity's "clientActivity" meta-data and the "promptAlways" application
 * flag. init shows the download splash when the companion package is missing and no earlier prompt
 * was recorded, or every time if promptAlways is true. onResume posts checkAuth, which runs only
 * once prompted is true. checkAuth reads this package's key from the provider, launches the client
 * with it in the "ixveza_key" extra and finishes this activity.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** This can be the apps main activity. It will check to see if apscribe is installed. */
public class IxveZaActivity extends Activity {
	Dialog mDialog;
	/**
	 * Boolean.valueOf on the meta-data text, so any value except "true" in any case gives false,
	 * including a missing entry, which becomes "null".
	 */
	private boolean promptAlways = false;
	/**
	 * Lets checkAuth show the launch dialog only once; after that it starts the client activity
	 * even without a key.
	 */
	private boolean showOnce     = false;
	/**
	 * Gates checkAuth in onResume. It is set when the companion package is installed, when an
	 * earlier run stored the prompt flag, or by either splash callback.
	 */
	private boolean prompted	 = false;
	private String activity = "";
	/**
	 * Created with the activity on its main thread, so posted runnables run there after onResume
	 * returns.
	 */
	final Handler handler = new Handler();
	
	// define the on click handler for the dialog
    DialogInterface.OnClickListener btnOnClick = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
	        if (which == DialogInterface.BUTTON_POSITIVE){
	        	Intent intent = new Intent();  
	        	intent.setComponent(new ComponentName("com.ixveza", "com.ixveza.ManagerActivity"));
	        	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(intent);
	        	
	        }
	        else {
	        	// Running onResume again repeats the check. Since showOnce is now true, checkAuth
	        	// skips this dialog and starts the client with whatever key it found, possibly "".
	        	onResume();
	        }
	    }        
	};
	
	
	/**
	 * Returns true if IxveZa is installed
	 * @return true if IxveZa is installed
	 */
	public boolean ixveZaInstalled() {
		boolean app_installed = false;
		try {
			getPackageManager().getPackageInfo(AS.IXVEZA_PACKAGE, 0);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException ex) {
			app_installed = false;
		}
		return app_installed;
	}

	
	/**
	 * Start the application 
	 */
	private void startClientActivity( String key ) {
    	AS.debug( "startClientActivity" );
    	Intent intent = new Intent();
    	// The class name is resolved within this app's package, and finish removes this gate
    	// activity from the back stack.
    	intent.setClassName( this, activity );
    	intent.putExtra("ixveza_key", key);
    	startActivity(intent);
    	finish();
    }
    
	
    private boolean init() {
    	ApplicationInfo 	  app;
    	ActivityInfo 		  act;
    	
        try {
        	act = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
        	activity	 = act.metaData.get("clientActivity") + "";
        	app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        	promptAlways = Boolean.valueOf( app.metaData.get( "promptAlways" ) + "" );
        } catch( PackageManager.NameNotFoundException nnfe ) {
        	AS.error( "NameNotFound: " + nnfe.toString());
        	return false;
        } catch( IllegalArgumentException argError ) {
        	AS.error( "Argument Exception: " + argError.toString());
        	return false;
        }
        AS.debug( "Ixveza Activity Init.");
    	if( ixveZaInstalled() == false ) { 
    		SharedPreferences pref = this.getSharedPreferences( "ixveZa", Context.MODE_PRIVATE );
    		
    		// If the package is missing and neither the stored flag nor the field is set, the
    		// prompt shows. If the flag is stored, prompted becomes true and checkAuth can run.
    		// With promptAlways the prompt shows every time, and prompted waits for a splash
    		// callback.
    		if( ( pref.getBoolean("prompted", false ) == false && prompted == false ) || promptAlways ) {
    			AS.debug("IxvezaActivity: Prompting for Download");
    			promptForDownload();
    		}
    		else {
    			prompted = true;
    		}
    	}
    	else {
    		prompted = true;
    	}
    	
    	return true;
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	
	/** 
	 * Checks the authentication once the user has been prompted
	 */
	public void onResume() {  
		super.onResume();
		
		AS.debug( "onResume" );
		// The check is queued to run after onResume finishes. While prompted is false it does
		// nothing, and the next resume, for example after returning from the browser, runs it.
		handler.post(new Runnable() {
            public void run() {
            	if( prompted == true ) {
            		checkAuth();
            	}
            }
		});
		
	}


	/**
	 * Prompt the user to download IxveZa
	 */
	public void promptForDownload() {
		mDialog = new Dialog(IxveZaActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		SplashView splashView = new SplashView(IxveZaActivity.this);
		mDialog.setContentView(splashView);
		mDialog.show();
	}
	
	
	public void promptToLaunchIxveZa() { 
		new AlertDialog.Builder(IxveZaActivity.this).
		    setTitle("IxveZa Subscription").
		    setMessage("There was an issue authenticating this application, you should launch IxveZa to verify your account.").
		    setPositiveButton("IxveZa", btnOnClick).
		    setNegativeButton("Continue", btnOnClick).create().show();
	}
	
	/**
	 * A webview for display of the splash screen
	 */
	public class SplashView extends WebView {
		private final String url =  "file:///android_asset/index.html";
        /**
         * Set only by the one-argument constructor, the one promptForDownload uses; set_prompted
         * and install read it.
         */
        Context mContext = null;
		
        public SplashView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }
        
 
        public SplashView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        
        public SplashView(Context context) {
            super(context);
            mContext = context;
            init();
        }  
        
        
        private void set_prompted() { 
        	SharedPreferences pref = mContext.getSharedPreferences( "ixveZa", Context.MODE_PRIVATE );
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putBoolean( "prompted", true );
    		editor.commit();
    		// Also sets the activity's field, so the next onResume runs checkAuth.
    		prompted = true;
        }
        
        
        public void init() {
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setUseWideViewPort( false );
            settings.setBuiltInZoomControls( false );
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            this.addJavascriptInterface( new JsInterface(), "ASClient");
            setWebViewClient(new MyWebViewClient());
            setWebChromeClient(new WebChromeClient());
            loadUrl(url);
        }
        

        public final class JsInterface {
            @JavascriptInterface
            public void install() {
            	AS.debug("install from js interface" );
            	Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://www.ixveza.co/mobile/join_now/?referrer=" + mContext.getPackageName() ) );
            	mContext.startActivity(intent);
            	// The dialog stays open here. When the user comes back, onResume runs checkAuth
            	// because prompted is now set.
            	set_prompted();
            }
            
            @JavascriptInterface
            public void decline() {
            	AS.debug("decline from js interface" );
            	set_prompted();
            	mDialog.cancel();
            	// Passing an empty key means IxveZa.validate in the client activity returns false.
            	startClientActivity( "" );
            }
        }
        
        
        private class MyWebViewClient extends WebViewClient {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	AS.debug("Failed to load: " + failingUrl );
                AS.debug("Webview error occurred: " + description);
            }
        }
	}
	

	
	/** 
	 * Looks up the apps authentication key and if available, launches the main client activity class with it. 
	 */
	private void checkAuth(  ) {
		String authKey = "";
		Uri syncUri = null;
			
		AS.debug("Auth Check");

    	AS.debug("package: " + getPackageName());
        syncUri = Uri.withAppendedPath( AS.SYNC_URI, getPackageName());
        
	    Cursor c = managedQuery( syncUri,  null, null, null, null );

 		if( c == null ) {
 			// After the download prompt the method still falls through and starts the client
 			// activity with an empty key.
 			promptForDownload();
 		}
 		else if( c.moveToFirst() ) { 
 			authKey = c.getString(0);
 		} 
 		else if( showOnce == false ) {
            // With no row on the first call, the dialog shows and the client is not started yet;
            // later calls start it with "".
            promptToLaunchIxveZa();
            showOnce = !showOnce;
            return;
        }
		AS.debug("authKey length=" + (authKey == null ? 0 : authKey.length()));

		// The key is passed on unverified; the client activity checks it with IxveZa.validate.
		startClientActivity( authKey );
	}
}

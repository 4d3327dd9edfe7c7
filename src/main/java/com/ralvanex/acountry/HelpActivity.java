/*
 * Shows a help page in a WebView, loading a URL passed in the launching intent. The header's left
 * group closes the activity. Its right group, shown only when the device can send email, calls
 * native code to send a support email. The WebView's chrome client answers page file-upload
 * requests by launching a picker, and onActivityResult hands the result to the pending page
 * callback. On Android M and later, if READ_EXTERNAL_STORAGE is not yet granted, the parsed result
 * waits in resultParseUri until onRequestPermissionsResult delivers it or null.
 */
package com.ralvanex.acountry;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpActivity extends Activity {
	
	/**
	 * These are intent extra keys shared with the launcher; onCreate reads the URL, the header
	 * title and the clear-cache flag.
	 */
	public static final String HELP_DATA_URL           = "help_data_url";
	public static final String HELP_DATA_STRING_HELP   = "help_data_string_help";
	public static final String HELP_DATA_STRING_SUPPORT= "help_data_string_support";
	public static final String HELP_DATA_SUPPORT_SUBJECT = "help_data_support_subject";
	public static final String HELP_DATA_SUPPORT_BODY    = "help_data_support_body";
	public static final String HELP_DATA_SUPPORT_TO      = "help_data_support_to";
	public static final String HELP_DATA_CLEAR_CACHE     = "help_data_clear_cache";
	
	/**
	 * This is the request code for the single-URI openFileChooser path. REQUEST_SELECT_FILE serves
	 * onShowFileChooser.
	 */
	private static final int FILECHOOSER_RESULTCODE   = 1;  
	public final static int REQUEST_SELECT_FILE 	= 100;
	public final static int REQUEST_PERMISSION_STORAGE = 200;   // for the READ_EXTERNAL_STORAGE runtime permission
	/**
	 * Holds the pending single-URI callback of the openFileChooser path. It is cleared once
	 * answered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> uploadMessage;
	/**
	 * Holds the parsed chooser result while a storage permission request is pending. It is reset
	 * to null at each new onShowFileChooser.
	 */
	private Uri[] resultParseUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// Layout and view ids are resolved by name at runtime through getID rather than through
		// generated constants.
		setContentView(this.getID("help_dialog_layout", "layout"));
		
		// This starts as "" so that a missing intent keeps the layout's own title. A present
		// intent without the extra yields null, which is only logged.
		String string_help = "";
		
		Intent intent = this.getIntent();
		if (intent != null)
        {
            String url = intent.getStringExtra(HELP_DATA_URL);
            if(url != null)
            {
        	    WebView webView = (WebView)this.findViewById(this.getID("help_dlg_web_view", "id"));   
        	    
        	    webView.getSettings().setJavaScriptEnabled(true);
        	    webView.getSettings().setAllowFileAccess(true);
        	    webView.getSettings().setAllowContentAccess(true);
        	    
        	    setWebChromeClient(webView);
        	    
        	    // The flag defaults to false; clearCache(false) drops the in-memory cache but
        	    // keeps disk files.
        	    if(intent.getBooleanExtra(HELP_DATA_CLEAR_CACHE, false))
        	    	webView.clearCache(false);

        	    webView.loadUrl(url);
            }else
            {
            	Logger.error("[HelpActivity] help ulr is null");
            }
            
            string_help = intent.getStringExtra(HELP_DATA_STRING_HELP);
        }
		
		RelativeLayout header_left_group_layout = (RelativeLayout)this.findViewById(this.getID("header_left_group", "id"));
		
		if(header_left_group_layout != null)
		{
			if(string_help != null)
			{
				if(!string_help.isEmpty()) {
					TextView titleTextView = (TextView) this.findViewById(this.getID("header_title", "id"));
					if (titleTextView != null)
						titleTextView.setText(string_help);
				}
			}else
			{
				Logger.error("[HelpActivity] string_help is null!");
			}
			
			header_left_group_layout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	finish();
	            }
	        });
		}
		
		RelativeLayout header_right_group_layout = (RelativeLayout)this.findViewById(this.getID("header_right_group", "id"));
		
		// The right group is made visible only when Phonebook.canSendEmail agrees; otherwise it
		// keeps the layout's default visibility.
		if(header_right_group_layout != null
			&& Phonebook.canSendEmail(this))
		{
			header_right_group_layout.setVisibility(View.VISIBLE);
			header_right_group_layout.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	supportContact();
	            }
	        });
		}
	}
	
	protected void setWebChromeClient(WebView webView)
	{
		// The openFileChooser overloads carry no @Override because they are not part of the public
		// WebChromeClient API. WebView on older platforms looks them up, while onShowFileChooser
		// serves Lollipop and later.
		webView.setWebChromeClient(new WebChromeClient() {
			// for Android < 3.0
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// Update message
				mUploadMessage = uploadMsg;

				// Choose file message

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				// All three overloads use FILECHOOSER_RESULTCODE, which is handled only by the
				// pre-Lollipop branch of onActivityResult.
				startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			}

			// for Android 3.x
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				Logger.info("[HelpActivity] openFileChooser for andr. ver.3,  acceptType=" + acceptType);

				// Update message
				mUploadMessage = uploadMsg;

				// Choose file message

				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType(acceptType);

				startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
			}

			// for Android 4.x
			public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {

				Logger.info("[HelpActivity] openFileChooser for andr. ver.4, acceptType=" + acceptType + ", capture=" + capture);

				mUploadMessage = uploadMessage;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(acceptType);
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);

			}

			@Override
			public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				Logger.info("[HelpActivity] onShowFileChooser");
				// An earlier callback still pending is answered with null first, so the page is
				// never left waiting on a replaced request.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
				resultParseUri = null;
				uploadMessage = filePathCallback;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = fileChooserParams.createIntent();
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} else {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				}
				// Returning true tells WebView that this activity will answer filePathCallback
				// later.
				return true;
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_PERMISSION_STORAGE) {
			try {
				// An empty grantResults (an interrupted request) is handled as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					Logger.info("[HelpActivity] onRequestPermissionsResult - PERMISSION_GRANTED");

					if(uploadMessage != null
							&& resultParseUri != null) {
						uploadMessage.onReceiveValue(resultParseUri);
						uploadMessage = null;
						return;
					}
				}

				Logger.info("[HelpActivity] onRequestPermissionsResult - PERMISSION_NOT_GRANTED");

				if(uploadMessage != null)
					uploadMessage.onReceiveValue(null);
				uploadMessage = null;
				resultParseUri = null;
			} catch (Exception e) {
				Logger.error("[HelpActivity] onRequestPermissionsResult - something has happened. catch exception");
				uploadMessage = null;
				resultParseUri = null;
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// --- for 5.0 ---
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage != null) {
					// parseResult gives null for a cancelled pick or missing data, and that null
					// is delivered like any other result.
					resultParseUri = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

						Logger.info("[HelpActivity] onActivityResult - Check Dynamic Permission - REQUEST_PERMISSION_STORAGE");
						int storagePermissionCheck = ContextCompat.checkSelfPermission(this,
								Manifest.permission.READ_EXTERNAL_STORAGE);
						// When the permission is missing, the callback stays pending and the
						// result stays in resultParseUri until onRequestPermissionsResult.
						if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED)
						{
							Logger.info("[HelpActivity] onActivityResult - Check Dynamic Permission - REQUEST_PERMISSION_STORAGE - need request");
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
									REQUEST_PERMISSION_STORAGE);
							return;
						}
					}

					uploadMessage.onReceiveValue(resultParseUri);
					uploadMessage = null;
				}
			}
		}
		else // --- for 5- ----
		{
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage)
					return;
				Uri result = null;
				// A cancelled pick or a null intent delivers null, which still releases the page's
				// request.
				if (intent != null && resultCode == Activity.RESULT_OK)
					result = intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		}
	}

	private void supportContact()
	{
		// The email itself is composed by native code.
		nativeSendSupportEmail();
	}
	
    private int getID(String name, String type)
    {
        // getIdentifier returns 0 when no resource of that name and type exists in the package.
        return this.getResources().getIdentifier(name, type, this.getApplicationContext().getPackageName());
    }
    
    ///// ##################################################
    ///// NATIVE
    ///// ##################################################
    
    protected native void nativeSendSupportEmail();
}

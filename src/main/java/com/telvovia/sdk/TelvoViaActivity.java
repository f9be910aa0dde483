/*
 * Fetches interstitial ads from a SOAP web service, prefetches their images with AQuery, shows
 * them full screen and reports clicks. initAd must run first: it stores the ids, the host activity
 * and the screen size in static fields, then starts a background fetch. The fetch task parses the
 * reply into the RECEIVED_* fields and sets cachedFlg once the ad image has downloaded. When
 * cachedFlg is set, each onCreate copies RECEIVED_* into CACHED_* and draws that ad. It then
 * clears the flag and fetches the next ad, so the ad shown is the one fetched before. A click on
 * the ad or on the download button runs the same task in click mode and then opens the store page.
 */
package com.telvovia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All state the ad flow uses is static, so the throwaway instances made by initAd and by the click
 * handlers share it with the instance the system creates for showAd.
 */
public class TelvoViaActivity extends Activity
{
    private TextView textView;
    
    private static AQuery aq;
    /**
     * Set in onCreate to the instance on screen; the click handlers start the store page through
     * it.
     */
    private static TelvoViaActivity mActivity = null;
    /**
     * Host activity from initAd. onCreate does nothing while this is null, and the ad image
     * download runs through it.
     */
    private static Activity mainActivity = null;
    private static String GET_AD_SOAP_ACTION = "http://adnetwork.example/GetInterstitialAd";
    private static String GET_AD_OPERATION_NAME = "GetInterstitialAd";
    private static String CLICK_AD_SOAP_ACTION = "http://adnetwork.example/ClickUpd";
    private static String CLICK_AD_OPERATION_NAME = "ClickUpd";
    private static String WSDL_TARGET_NAMESPACE = "http://adnetwork.example/";
    private static String SOAP_ADDRESS = "http://adnetwork.example/WS/TelvoViaWS.asmx";
    private static String WS_RESULT_STRING = "";
    /**
     * Filled by the latest get-ad reply in onPostExecute; not shown until onCreate copies them
     * into the CACHED_* fields.
     */
    private static String RECEIVED_AD_IMG_URL_STRING = "";
    private static String RECEIVED_AD_APP_PACKAGE_STRING = "";
    private static String RECEIVED_AD_DEV_ID = "";
    private static String RECEIVED_AD_APP_ID = "";
    private static String RECEIVED_AD_USE_DEFAULT_DWN_BTN = "";
    /**
     * The ad on screen. loadAd draws it, the click report uses its ids, and the next get-ad
     * request sends them back as the previous ad.
     */
    private static String CACHED_RECEIVED_AD_IMG_URL_STRING = "";
    private static String CACHED_RECEIVED_AD_APP_PACKAGE_STRING = "";
    private static String CACHED_RECEIVED_AD_DEV_ID = "";
    private static String CACHED_RECEIVED_AD_APP_ID = "";
    private static String CACHED_RECEIVED_AD_USE_DEFAULT_DWN_BTN = "";
    /**
     * Button image urls; initAd replaces both according to screen height, and onPostExecute
     * pre-caches them.
     */
    private static String CACHED_CLOSE_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-hdpi/btn_close.png";
    private static String CACHED_DWN_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-hdpi/get_it_on_google_play.png";
    public static String DEV_ID = "";
    public static String APP_ID = "";
    /**
     * True once the latest ad image has downloaded; isReadyToShowAd reads it and onCreate clears
     * it.
     */
    public static Boolean cachedFlg = false;
    /**
     * Raw pixel sizes from initAd. The height picks the button image set and the deviceSize
     * parameter, and the width sizes the ad box.
     */
    private static int SCREEN_WIDTH = 0;
	private static int SCREEN_HEIGHT = 0;
	/**
	 * Set to true by a click handler just before it builds a task. The task copies the value when
	 * it is constructed, and its onPreExecute resets it.
	 */
	private static Boolean IS_CLICKS = false;
	
	/**
	 * View ids given in createLayout so that loadAd can find the views through aq.id.
	 */
	private int adImgId = 1;
	private int closeImgId = 2;
	private int downloadImgId = 3;
	public static int imgIdx = 0;
	
    public static ImageView interstitialAdImg;
    public static ImageView closeAdImg;
	
    
	/**
	 * Works only after initAd has set mainActivity. With a downloaded ad it promotes RECEIVED_* to
	 * CACHED_* and draws it; otherwise nothing is drawn. In both cases it clears cachedFlg and
	 * fetches the next ad, so isReadyToShowAd stays false until that image arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		mActivity = this;
		
		if(mainActivity != null)
		{
		      // Rebinds the shared AQuery to this activity so that aq.id in loadAd finds the views
		      // built by createLayout.
		      aq = new AQuery(this);		
	
			if(cachedFlg)
			{
				 // show the ad received by the last request
	             CACHED_RECEIVED_AD_IMG_URL_STRING = RECEIVED_AD_IMG_URL_STRING;	
	             CACHED_RECEIVED_AD_APP_PACKAGE_STRING = RECEIVED_AD_APP_PACKAGE_STRING;  
	             CACHED_RECEIVED_AD_DEV_ID = RECEIVED_AD_DEV_ID;
	             CACHED_RECEIVED_AD_APP_ID = RECEIVED_AD_APP_ID;
	             CACHED_RECEIVED_AD_USE_DEFAULT_DWN_BTN = RECEIVED_AD_USE_DEFAULT_DWN_BTN;
	             // Makes sure the task built below asks for an ad rather than reporting a click.
	             IS_CLICKS  = false;
	             
	             loadAd();		
			}		
			
			cachedFlg = false;
			
	        AsyncTaskRunner runner = new AsyncTaskRunner();
	        runner.execute();
		}
	}	
	
    /**
     * An instance method, but it writes only static state, so the caller's throwaway instance is
     * enough. It reads the display metrics through the host's window.
     */
    public void initAd(Activity parentActivity, String devId, String appId)
    {   
		 DEV_ID = devId;
	     APP_ID = appId;
		 mainActivity = parentActivity;
    
	    DisplayMetrics dm = new DisplayMetrics();
	    mainActivity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		
		// Change urls of close button and download button based on screen height
		if(SCREEN_HEIGHT > 800 ) // xhdpi
		{
			CACHED_CLOSE_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-xhdpi/btn_close.png";	
			CACHED_DWN_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-xhdpi/get_it_on_google_play.png";	
		}
		else if(SCREEN_HEIGHT > 480  ) // hdpi
		{
			CACHED_CLOSE_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-hdpi/btn_close.png";	
			CACHED_DWN_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-hdpi/get_it_on_google_play.png";	
		}
		else // mdpi
		{
			CACHED_CLOSE_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-mdpi/btn_close.png";	
			CACHED_DWN_BTN_IMG_URL_STRING = "http://www.adnetwork.example/SDK/resources/drawable-mdpi/get_it_on_google_play.png";		
		}
	    
	    
	    // Bound to the host until the ad activity rebinds it in onCreate; onPostExecute caches the
	    // button images through it.
	    aq = new AQuery(parentActivity);
	    
	    cachedFlg = false;
    	// AsyncTaskRunner is an inner class and needs an outer instance. The task touches only
    	// static fields, so a new instance serves.
    	TelvoViaActivity tmpActivity = new TelvoViaActivity();
        AsyncTaskRunner runner = tmpActivity.new AsyncTaskRunner();
        runner.execute();
   
		Log.d("TelvoViaActivity: ", "initAd");
    }
    
    /**
     * True only after the image download callback has set cachedFlg. It turns false again at the
     * next onCreate and stays false until the next image arrives.
     */
    public static Boolean isReadyToShowAd()
	{
		Boolean result = false;
	
		if(cachedFlg )
		{
			result = true;
		}	
		
		return result;
	}
    
    /**
     * Draws only when the ad image url is in AQuery's cache; if it is not, no content view is set.
     * createLayout must run first so that the ids exist when aq.id looks them up. Each image is
     * given the bitmap already read from the cache.
     */
    public void loadAd()
    {
	   if(aq.getCachedImage(CACHED_RECEIVED_AD_IMG_URL_STRING) != null )
       {
    	   createLayout();
    	   
		   Bitmap adImg = aq.getCachedImage(CACHED_RECEIVED_AD_IMG_URL_STRING);
		   Bitmap closeImg = aq.getCachedImage(CACHED_CLOSE_BTN_IMG_URL_STRING);
		   
		   aq.id(adImgId).image(CACHED_RECEIVED_AD_IMG_URL_STRING, false, false, 0, 0, adImg, AQuery.FADE_IN);
		   aq.id(closeImgId).image(CACHED_CLOSE_BTN_IMG_URL_STRING, false, false, 0, 0, closeImg, AQuery.FADE_IN);
           
           // Matches only the exact lowercase "true", which onPostExecute produces by lowercasing
           // the field.
           if(CACHED_RECEIVED_AD_USE_DEFAULT_DWN_BTN.equals("true"))
		   {
			     Log.d("TelvoVia, loadAd: True - CACHED_DWN_BTN_IMG_URL_STRING = " , CACHED_DWN_BTN_IMG_URL_STRING);
			     Bitmap downloadImg = aq.getCachedImage(CACHED_DWN_BTN_IMG_URL_STRING);
			     aq.id(downloadImgId).image(CACHED_DWN_BTN_IMG_URL_STRING, false, false, 0, 0, downloadImg, AQuery.FADE_IN);
		   }
           else
           {
			    Log.d("TelvoVia, loadAd: CACHED_RECEIVED_AD_USE_DEFAULT_DWN_BTN = " , CACHED_RECEIVED_AD_USE_DEFAULT_DWN_BTN);
           }
       }
	}
    
    /**
     * Builds a box 85% of the screen width and 1.5 times as high; a width of 720 gives 612 by 918.
     * The ad fills the box, the close button sits top right and, when flagged, the download button
     * is centred near the bottom.
     */
    private void createLayout()
    {
    	LinearLayout mainLayout = new LinearLayout(this);
    	mainLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	RelativeLayout relativeLayout = new RelativeLayout(this);
    	int width = (int)(SCREEN_WIDTH * 0.85);
        int height = (int)(width * 1.5); 
    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width,height);
    	relativeLayout.setLayoutParams(rlp);
    	
    	
    	ImageView adImg = new ImageView(this);
    	adImg.setId(adImgId);
    	
    	// set display format
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    	adImg.setLayoutParams(lp); 
    	
    	// set event
    	adImg.setOnClickListener(new View.OnClickListener()
    	{
    	    @Override
    	    public void onClick(View v)
    	    {
    	        try
    	        {
    	        	// Read by the task built next, which reports a click with the CACHED_* ids
    	        	// instead of asking for an ad.
    	        	IS_CLICKS  = true;
    	        	
    	        	TelvoViaActivity tmpActivity = new TelvoViaActivity();
    		        AsyncTaskRunner runner = tmpActivity.new AsyncTaskRunner();
    		        runner.execute();
    	        	
    	        	// Start Google Play app to go to the advertiser app page
    	        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	       	// Opens the store listing for the ad's package. If no app handles the market
        	       	// scheme, the exception is dropped and the ad still closes.
        	       	intent.setData(Uri.parse("market://details?id=" + CACHED_RECEIVED_AD_APP_PACKAGE_STRING));
                    mActivity.startActivity(intent);                
                }
    	        catch (ActivityNotFoundException anfe)
    	        {
    	      
    	        }    
    	         
    	        // close current activity
                finish();
    	    }
    	});
    	
    	ImageView closeImg = new ImageView(this);
    	closeImg.setId(closeImgId);
    	
    	RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);   
        // Margins are raw pixels: 5 from the top and 5 from the right.
        closeLp.setMargins(0, 5, 5, 0);
        closeImg.setLayoutParams(closeLp); 
        
     // set event
    	closeImg.setOnClickListener(new View.OnClickListener()
    	{
    	    @Override
    	    public void onClick(View v)
    	    {
    	    	// close current activity
                finish();
    	    }
    	});
    	
    	
    	relativeLayout.addView(adImg);
    	relativeLayout.addView(closeImg);
    	
    	if(CACHED_RECEIVED_AD_USE_DEFAULT_DWN_BTN.equals("true"))
    	{
    		  Log.d("TelvoVia, createLayout: True - CACHED_DWN_BTN_IMG_URL_STRING = " , CACHED_DWN_BTN_IMG_URL_STRING);
    		  
		    	ImageView downloadImg = new ImageView(this);
		    	downloadImg.setId(downloadImgId);
		    	
		    	// set display format
		    	RelativeLayout.LayoutParams downloadLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        downloadLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
		        downloadLp.addRule(RelativeLayout.CENTER_HORIZONTAL);       
		        // A tenth of the box height, for example 91 for a box 918 high.
		        int bottomMargin = height / 10;
		        downloadLp.setMargins(0, 0, 0, bottomMargin);
		        downloadImg.setLayoutParams(downloadLp);
		        
		        // set event
		        downloadImg.setOnClickListener(new View.OnClickListener()
		    	{
		    	    @Override
		    	    public void onClick(View v)
		    	    {
		    	    	 try
		    	    	 {
		    	    		 // Same click report and store launch as the ad image's handler.
		    	    		 IS_CLICKS  = true;
		    	    		 
		    	    		 TelvoViaActivity tmpActivity = new TelvoViaActivity();
		    			        AsyncTaskRunner runner = tmpActivity.new AsyncTaskRunner();
		    			        runner.execute();
		    	    		 
		    	    		 // Start Google Play app to go to the advertiser app page
				    	     Intent intent = new Intent(Intent.ACTION_VIEW);
				    	     intent.setData(Uri.parse("market://details?id=" + CACHED_RECEIVED_AD_APP_PACKAGE_STRING));
					         mActivity.startActivity(intent);    
		    	         }
		    	         catch (ActivityNotFoundException anfe)
		    	         {
		    	     
		    	         }        	                    
		    	    	
		    	    	// close current activity
		                finish();
		    	    }
		    	});
		        
		        relativeLayout.addView(downloadImg);       
    	}
    	
    	mainLayout.addView(relativeLayout);
    	
    	setContentView(mainLayout);
    }
    
    /**
     * Each task makes one call: a GetInterstitialAd request or a ClickUpd report, chosen by
     * isClicks. doInBackground sends it over SOAP 1.2 and returns the reply text. onPostExecute
     * runs on the UI thread, parses ad replies into the RECEIVED_* fields and starts the image
     * download.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String>
    {
	    private String resp;	
	    private Boolean isClicks = IS_CLICKS; // what this task does is fixed when it is made
	    
	    @Override
	    protected String doInBackground(String... params)
	    {	
		    try
		    {
			   Log.d("TelvoViaActivity: ", "AsyncTaskRunner: doInBackground() ");    
			    
			   SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			   String strOperationName = GET_AD_OPERATION_NAME; 
			   
	 		   if(isClicks)
	 		   {
	 			 strOperationName = CLICK_AD_OPERATION_NAME;
	 		   }
			   
			   SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, strOperationName);
			   PropertyInfo propertyInfo = new PropertyInfo();
			 
			 // Call WS Operation - GetInterstitialAd	
		     if(!isClicks)
		     {
		    	Log.d("TelvoVia-WS: ", GET_AD_OPERATION_NAME);  	 
		    	 
			    // DevId parameter
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "devId";
			    request.addPropertyIfValue(propertyInfo, DEV_ID);
			   
			    // AppId parameter
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "appId";
			    request.addPropertyIfValue(propertyInfo, APP_ID);

			    // Requested ad platform parameter
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "appPlatform";
			    request.addPropertyIfValue(propertyInfo, "Android");
			   
			    // The display device screen size parameter - Large (xhdpi), Medium (hdpi) or Small (mdpi)
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "deviceSize";
			    
			    // Same height cut-offs as initAd, so deviceSize matches the button image set.
			    if(SCREEN_HEIGHT > 800 ) // xhdpi
				{
			    	request.addPropertyIfValue(propertyInfo, "Large");
				}
				else if(SCREEN_HEIGHT > 480  ) // hdpi
				{		
					request.addPropertyIfValue(propertyInfo,"Medium");
				}
				else // mdpi
				{		
					request.addPropertyIfValue(propertyInfo,"Small");
				}
			    
			    // The device id of the previously received ad.
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "receivedAdDevId";
			    // Sends the ad now on screen, whose ids stay empty until the first ad has been
			    // shown.
			    request.addPropertyIfValue(propertyInfo, CACHED_RECEIVED_AD_DEV_ID);
			    
			    // The app id of the previously received ad.
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "receivedAdAppId";
			    request.addPropertyIfValue(propertyInfo, CACHED_RECEIVED_AD_APP_ID);
		     }
		     else // Call WS Operation - ClickUpd		
		     {
		    	 Log.d("TelvoVia-WS: ", "Click Ad event");
		    	 
			    // The device id of requesting ad device
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "deliverAdDevId";
			    // A click report names both sides: this app's ids as the deliverer and the shown
			    // ad's ids as the one received.
			    request.addPropertyIfValue(propertyInfo, DEV_ID);
			   
			    // The app id of requesting ad app
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "deliverAdAppId";
			    request.addPropertyIfValue(propertyInfo, APP_ID);

			    // The device id of the received ad.
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "receivedAdDevId";
			    request.addPropertyIfValue(propertyInfo, CACHED_RECEIVED_AD_DEV_ID);
			   
			    // The app id of the received ad.
			    propertyInfo = new PropertyInfo();
			    propertyInfo.type = PropertyInfo.STRING_CLASS;
			    propertyInfo.name = "receivedAdAppId";
			    request.addPropertyIfValue(propertyInfo, CACHED_RECEIVED_AD_APP_ID);
		     }

			   // ksoap2 flag for .NET services, which matches the .asmx address.
			   envelope.dotNet = true;

			   envelope.setOutputSoapObject(request);

			   HttpTransportSE transport = new HttpTransportSE(SOAP_ADDRESS);

			   try
			   {
				   // The SOAPAction must match the operation chosen above.
				   if(!isClicks)
			           transport.call(GET_AD_SOAP_ACTION, envelope);
			       else
			    	   transport.call(CLICK_AD_SOAP_ACTION, envelope);
			   }
			   catch (IOException e)
			   {
				   e.printStackTrace();
			   }
			   catch (XmlPullParserException e)
			   {
			
				   e.printStackTrace();
			   }

			   // Any exception thrown here, including one after a failed call above, is handled by
			   // the outer catch.
			   resp = envelope.getResponse().toString();
			   
			   Log.d("TelvoVia-WS: resp = " , resp);
			     
		    }			   
		    catch (Exception e)
		    {			
			   e.printStackTrace();
			    
			   // resp becomes the exception message, which can be null; onPostExecute skips null
			   // or empty results.
			   resp = e.getMessage();
		    }		
		    
		 return resp;		
	    }	
	    
	    @SuppressLint("DefaultLocale")
	    @Override
	    protected void onPostExecute(String result)
	    {
		    try
		    {
			    if (result != null && result.length() > 0)
			    {
			    	
			    	WS_RESULT_STRING = result;
			    			 
			    	// Click replies are only logged.
			    	if(!isClicks)
			        {
			    		String tmpImgURL;
			    		
			    		// extract ad info like image url, app package, etc.
					    String tmpResult = result;

					    // Fields are split off from the right at each last "||". For example,
					    // "true||A1||com.x||D7||xxads/1.png" gives the image path "xxads/1.png",
					    // dev id "D7", package "com.x", app id "A1" and button flag "true". With
					    // fewer than three separators a substring call throws, and the catch below
					    // ends the parsing with the fields set so far already changed.
					    tmpImgURL = tmpResult.substring(tmpResult.lastIndexOf("||") + 2);
					    tmpResult = tmpResult.substring(0,tmpResult.lastIndexOf("||"));
					    
					    RECEIVED_AD_DEV_ID = tmpResult.substring(tmpResult.lastIndexOf("||") + 2);
					    tmpResult = tmpResult.substring(0,tmpResult.lastIndexOf("||"));
					    
					    RECEIVED_AD_APP_PACKAGE_STRING = tmpResult.substring(tmpResult.lastIndexOf("||") + 2);
					    tmpResult = tmpResult.substring(0,tmpResult.lastIndexOf("||"));
					    
					    // With four separators the app id is split off here. With three, as in
					    // "A1||com.x||D7||xxads/1.png", "A1" remains and has no separator, so it
					    // all becomes the app id. Math.max then turns -1 into 0, which leaves an
					    // empty button flag.
					    if(tmpResult.lastIndexOf("||") > 0)
					    {
					       RECEIVED_AD_APP_ID = tmpResult.substring(tmpResult.lastIndexOf("||") + 2);	
					    }
					    else
					    {
					       RECEIVED_AD_APP_ID = tmpResult;	
					    }
					    tmpResult = tmpResult.substring(0,Math.max(tmpResult.lastIndexOf("||"), 0)); // "" when there is no button field
					    
					    RECEIVED_AD_USE_DEFAULT_DWN_BTN = tmpResult.toLowerCase(); 	    
					    
					    // Drops the first two characters of the path, then prefixes the namespace:
					    // "xxads/1.png" becomes the namespace followed by "ads/1.png".
					    tmpImgURL = tmpImgURL.substring(2);
					    
					    RECEIVED_AD_IMG_URL_STRING = WSDL_TARGET_NAMESPACE + tmpImgURL;
					    
					    Log.d("TelvoVia: DEV_ID = " , RECEIVED_AD_DEV_ID);	
		                Log.d("TelvoVia: APP_PACKAGE = " , RECEIVED_AD_APP_PACKAGE_STRING);
		                Log.d("TelvoVia: APP_ID = " , RECEIVED_AD_APP_ID);
		                Log.d("TelvoVia: IMG_URL_STRING = " , RECEIVED_AD_IMG_URL_STRING);
		                Log.d("TelvoVia: USE_DEFAULT_DWN_BTN = " , RECEIVED_AD_USE_DEFAULT_DWN_BTN);
		                 
		               // as a File, so that it is in the file cache when the callback comes, and through the
		               // game's activity, as AQuery drops the callback when the ad's own one has closed
		               new AQuery(mainActivity).ajax(RECEIVED_AD_IMG_URL_STRING, File.class, 0L, new AjaxCallback<File>()
		               {
		            	   @Override
		            	   public void callback(String url, File object, AjaxStatus status)
		            	   {
		            		   // The flag is set only when a file arrived, so a failed download
		            		   // leaves isReadyToShowAd false.
		            		   if(object != null && !cachedFlg)
		            			   cachedFlg = true; // notify that ad image is ready to be displayed
		            	   }
		               });
		               
		               // Pre-downloads any button image missing from the cache through the shared
		               // aq, so that loadAd can take it from the cache later.
		               if(aq.getCachedImage(CACHED_CLOSE_BTN_IMG_URL_STRING) == null )
		            	   aq.cache(CACHED_CLOSE_BTN_IMG_URL_STRING, 0L);
		               
		               if(aq.getCachedImage(CACHED_DWN_BTN_IMG_URL_STRING) == null )
		            	   aq.cache(CACHED_DWN_BTN_IMG_URL_STRING, 0L);
		                 
			        }
			        else
			        {
			        	Log.d("TelvoVia: WS_RESULT_STRING" , WS_RESULT_STRING);
			        } 	        
			    }			 
		    }
		    catch (Exception e)
		    {
			   e.printStackTrace();
			    
			    resp = e.getMessage();
		    }
	    }
	    
	    @Override
	    protected void onPreExecute()
	    {  
	    	// execute calls this synchronously on the calling thread, so IS_CLICKS is false again
	    	// before any later click or onCreate builds a task.
	    	IS_CLICKS = false; // the click is handed to this task alone
	    }
	    
	    @Override
	    protected void onProgressUpdate(String... text)
	    {
	    }
    }	
}

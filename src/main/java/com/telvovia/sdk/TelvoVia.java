/*
 * Static entry points for the host app. initAd stores the ids and starts the first ad fetch,
 * isReadyToShowAd reports whether a fetched ad image has downloaded, and showAd opens the ad
 * screen only in that case.
 */
package com.telvovia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class TelvoVia
{	
	public static void initAd(Activity mainActivity, String devId, String appId)
	{
	   
	    TelvoViaActivity adActi = new TelvoViaActivity();	
	    adActi.initAd(mainActivity, devId, appId);
	    
	    Log.d("TelvoVia: ", "initAd");
	}
	
	public static Boolean isReadyToShowAd()
	{
		Boolean result = false;
		
		if(TelvoViaActivity.isReadyToShowAd())
		{
			result = true;
		}	
		
		return result;
	}
	
	public static void showAd(Activity mainActivity)
	{	
		if(TelvoViaActivity.isReadyToShowAd())
         {
              Intent intent = new Intent(mainActivity, TelvoViaActivity.class);  
              
              mainActivity.startActivity(intent);
         }		
	}
}

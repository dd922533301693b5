/*
 * Shows PlayerFragment as the whole screen content, adding it only when the container is empty,
 * records a screen view, and routes each startService call through the app's own package.
 */
package com.pririvik.playeryoutube.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.helper.AnalyticsHelper;

public class MusicPlayerActivity extends BaseActivity {

	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	       
	        FragmentManager manager = getSupportFragmentManager();
	        // After a recreation the fragment manager has restored the player already, so adding
	        // another would put two on screen.
	        if(manager.findFragmentById(android.R.id.content)==null)
	        {
	        	PlayerFragment fragment=new PlayerFragment();
	        	manager.beginTransaction().add(android.R.id.content,fragment).commit();
	        }
	        
	        AnalyticsHelper.init(context);
	        AnalyticsHelper.trackScreen("Music Player Screen");
	    }

	  // PlayerFragment names the service by its action only; Android starts only a service intent that names the app.
	  @Override
	  public ComponentName startService(Intent service) {
		  return super.startService(service.setPackage(getPackageName()));
	  }
}

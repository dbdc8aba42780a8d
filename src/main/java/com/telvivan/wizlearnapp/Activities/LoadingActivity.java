/*
 * Splash screen that fades its background in, then opens MenuActivity when a "puid" is stored in
 * "wizlearn_preference", or SchoolActivity when it is not, and closes itself.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.telvivan.wizlearnapp.R;

public class LoadingActivity extends Activity {

	private RelativeLayout loadingBg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		
		loadingBg = (RelativeLayout) findViewById(R.id.loading_bg);
		loadingBg.setAnimation(setBackgroundAnim());
		// set process UA
		System.setProperty("http.agent", "Wizlearn-Android");
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public Animation setBackgroundAnim(){
		// Opacity rises from 0.2 to 1.0 over 2000 ms; routing waits for the end of this fade, so
		// the splash stays up for about two seconds.
		AlphaAnimation backgroundAnim =  new AlphaAnimation(0.2f, 1.0f);
	        backgroundAnim.setDuration(2000);
	        backgroundAnim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation arg0) {	
					SharedPreferences sp = getSharedPreferences("wizlearn_preference", Context.MODE_PRIVATE);
			        final String userPUID = sp.getString("puid", null);
			        // Only a missing puid leads to SchoolActivity; any stored value goes straight
			        // to the menu.
			        if(userPUID != null)
			        {
						Intent myIntent = new Intent();
						myIntent.setClass(LoadingActivity.this, MenuActivity.class);
						startActivity(myIntent);
			        }else{
						Intent myIntent = new Intent(LoadingActivity.this, SchoolActivity.class);
						startActivity(myIntent);
					}		
					// Finishing takes the splash off the back stack, so pressing Back on the next
					// screen does not return here.
					LoadingActivity.this.finish();
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationStart(Animation arg0) {
				}});
	        return backgroundAnim; 
	}

}

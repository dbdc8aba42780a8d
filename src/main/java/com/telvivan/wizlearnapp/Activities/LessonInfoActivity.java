/*
 * Shows one lesson's details from the Parcelable "lesson" extra: a title line, an optional
 * duration line, and the synopsis and objective rendered as HTML in two WebViews, with a back
 * button that closes the screen.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.Utils;

public class LessonInfoActivity extends Activity implements View.OnClickListener {

	private Lesson lesson;
	private TextView titleTV;
	private TextView durationTV;
	private TextView synTV;
	private TextView objTV;
	private WebView synWV;
	private WebView objectiveWV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lesson_info_layout);
		lesson = getIntent().getParcelableExtra("lesson");
		// Without a lesson only a toast is shown; no field is filled and the back button gets no
		// listener.
		if(lesson == null){
			Toast.makeText(this, R.string.no_lesson_data, Toast.LENGTH_SHORT).show();
		}else{
			findViewById(R.id.lesinfo_back_btn).setOnClickListener(this);
			titleTV = (TextView)findViewById(R.id.lesinfo_title_tv);
			// The localized label is prefixed directly to the value, with no separator added here.
			titleTV.setText(getString(R.string.title) + lesson.getTitle());
			durationTV = (TextView)findViewById(R.id.lesinfo_dura_tv);
			// A duration of 0 hides the row entirely; a duration of 45 shows the duration label
			// followed by 45.
			if(lesson.getDuration() != 0){
				durationTV.setText(getString(R.string.duration) + lesson.getDuration());
			}else{
				durationTV.setVisibility(View.GONE);
			}
			synTV = (TextView)findViewById(R.id.lesinfo_syn_tv);
			objTV = (TextView)findViewById(R.id.lesinfo_obj_tv);
			synTV.setText(getString(R.string.synopsis));
			objTV.setText(getString(R.string.objective));
			synWV = (WebView)findViewById(R.id.lesinfo_syn_wv);
			objectiveWV = (WebView) findViewById(R.id.wv_lesson_Objective);


			// Synopsis and objective are HTML. Blank values leave the WebView empty, and the
			// charset is set both in the settings and in the MIME type so non-ASCII text renders
			// correctly. They load with a base URL, so '#' and '%' are read as text, not URL escapes.
			if(!Utils.isBlank(lesson.getDescription())){
				synWV.getSettings().setDefaultTextEncodingName("utf-8");
				synWV.loadDataWithBaseURL(null, lesson.getDescription(), "text/html; charset=utf-8", "UTF-8", null);
			}

			if(!Utils.isBlank(lesson.getObjective())){
				objectiveWV.getSettings().setDefaultTextEncodingName("utf-8");
				objectiveWV.loadDataWithBaseURL(null, lesson.getObjective(), "text/html; charset=utf-8", "UTF-8", null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is routed here; any other id falls through with no action.
		switch(v.getId()){
		case R.id.lesinfo_back_btn:
			finish();
			break;
		}
	}
}

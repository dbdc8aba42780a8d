/*
 * Builds its own child views in code and starts hidden. showWindow shows the panel and plays the
 * activity's up animation. Done and Cancel share onClick: only Done forwards the text and size,
 * then both play the down animation and hide the panel. The panel must live in an
 * ImageViewActivity, since it casts its context to that type.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivan.wizlearnapp.R;

/**
 * The panel of ImageViewActivity for writing a text onto the picture: a text box, a size bar and
 * Done/Cancel. It slides up on showWindow; Done hands text and size to the activity's
 * editTextDone.
 */
public class TextViewWindow extends LinearLayout implements View.OnClickListener {

	private final EditText editText;
	private final SeekBar sizeBar;
	private final TextView sizeText;
	private final Button doneBtn;

	public TextViewWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(GONE);

		editText = new EditText(context);
		addView(editText);
		LinearLayout row = new LinearLayout(context);
		sizeText = new TextView(context);
		sizeBar = new SeekBar(context);
		// Sizes range from 0 to 72 and start at 24. sizeText mirrors the progress, and a size of 0
		// can be passed on.
		sizeBar.setMax(72);
		sizeBar.setProgress(24);
		sizeText.setText("24");
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sizeText.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		row.addView(sizeText);
		// Zero width with weight 1 lets the bar take all the width the label and buttons leave.
		row.addView(sizeBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		doneBtn = new Button(context);
		doneBtn.setText(R.string.done);
		doneBtn.setOnClickListener(this);
		row.addView(doneBtn);
		Button cancelBtn = new Button(context);
		cancelBtn.setText(R.string.cancel);
		cancelBtn.setOnClickListener(this);
		row.addView(cancelBtn);
		addView(row);
	}

	public void showWindow() {
		setVisibility(VISIBLE);
		startAnimation(((ImageViewActivity) getContext()).getUpAnim());
	}

	@Override
	public void onClick(View v) {
		// Cancel skips editTextDone, so nothing is drawn; the typed text stays in the box for the
		// next showing.
		if (v == doneBtn) {
			((ImageViewActivity) getContext()).editTextDone(editText.getText().toString(), sizeBar.getProgress());
		}
		startAnimation(((ImageViewActivity) getContext()).getDownAnim());
		setVisibility(GONE);
	}
}

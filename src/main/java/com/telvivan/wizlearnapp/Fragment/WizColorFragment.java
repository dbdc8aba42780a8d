/*
 * Dialog of five colour buttons for drawing. A tap sets the paint colour of the host activity's
 * drawing view, gives that activity's colour button a matching drawable, and then dismisses the
 * dialog. Each tap casts getActivity() to ImageViewActivity and its drawing view to
 * NiuDrawingView, so the dialog must be shown from that activity.
 */
package com.telvivan.wizlearnapp.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telvivan.wizlearnapp.Activities.ImageViewActivity;
import com.telvivan.wizlearnapp.R;
import com.belsavo.drawingview.NiuDrawingView;

public class WizColorFragment extends DialogFragment implements View.OnClickListener {

	private Button blueBtn;
	private Button greenBtn;
	private Button orangeBtn;
	private Button yellowBtn;
	private Button blackBtn;

	interface ColorListener {
		public void colorChanged(int color);
	}

	/**
	 * Keeps id in the arguments bundle, where it survives re-creation of the fragment.
	 */
	public static WizColorFragment getInstance(int id) {
		WizColorFragment colorDialog = new WizColorFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		colorDialog.setArguments(bundle);
		return colorDialog;
	}

	/**
	 * Each button uses this fragment as its click listener, so every tap arrives at onClick. The
	 * dialog has no positive or negative button, so it closes on a colour tap or through the
	 * standard dialog cancel.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View colorView = inflater.inflate(R.layout.wiz_color_layout, null);

		blueBtn = (Button) colorView.findViewById(R.id.blue_btn);
		blueBtn.setOnClickListener(this);
		greenBtn = (Button) colorView.findViewById(R.id.green_btn);
		greenBtn.setOnClickListener(this);
		orangeBtn = (Button) colorView.findViewById(R.id.orange_btn);
		orangeBtn.setOnClickListener(this);
		yellowBtn = (Button) colorView.findViewById(R.id.yellow_btn);
		yellowBtn.setOnClickListener(this);
		blackBtn = (Button) colorView.findViewById(R.id.black_btn);
		blackBtn.setOnClickListener(this);
		return new AlertDialog.Builder(dialogContext)
		.setTitle("Color picker")
		.setView(colorView)
		.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * Each case pairs a colour resource for the paint with a drawable for the activity's colour
	 * button. For example, blue paints with holo_blue but shows color_cyan, and black shows
	 * color_black48. Both calls run before dismiss.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.blue_btn:
			((NiuDrawingView) ((ImageViewActivity) getActivity()).getDrawingView()).setPaintColor(getResources().getColor(R.color.holo_blue));
			((ImageViewActivity) getActivity()).setColorBtnColor(R.drawable.color_cyan);
			dismiss();
			break;
		case R.id.green_btn:
			((NiuDrawingView) ((ImageViewActivity) getActivity()).getDrawingView()).setPaintColor(getResources().getColor(R.color.holo_green));
			((ImageViewActivity) getActivity()).setColorBtnColor(R.drawable.color_green);
			dismiss();
			break;
		case R.id.orange_btn:
			((NiuDrawingView) ((ImageViewActivity) getActivity()).getDrawingView()).setPaintColor(getResources().getColor(R.color.holo_orange));
			((ImageViewActivity) getActivity()).setColorBtnColor(R.drawable.color_orange);
			dismiss();
			break;
		case R.id.yellow_btn:
			((NiuDrawingView) ((ImageViewActivity) getActivity()).getDrawingView()).setPaintColor(getResources().getColor(R.color.holo_yellow));
			((ImageViewActivity) getActivity()).setColorBtnColor(R.drawable.color_yellow);
			dismiss();
			break;
		case R.id.black_btn:
			((NiuDrawingView) ((ImageViewActivity) getActivity()).getDrawingView()).setPaintColor(getResources().getColor(R.color.black));
			((ImageViewActivity) getActivity()).setColorBtnColor(R.drawable.color_black48);
			dismiss();
			break;
		}
	}

}

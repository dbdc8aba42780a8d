// Stand-in for the ViewPagerIndicator library's TitlePageIndicator (Maven Central has it only as an
// apklib): a row of the pager's page titles, the current one in the selected colour; a tap on a
// title turns to its page.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitlePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public enum IndicatorStyle {
		Triangle
	}

	private ViewPager viewPager;
	private int textColor = 0xFF808080;
	private int selectedColor = 0xFF000000;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Only the plain look is drawn here. */
	public void setFooterIndicatorStyle(IndicatorStyle style) {
	}

	public void setTextColor(int color) {
		textColor = color;
		updateColors();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		updateColors();
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int page = i;
			TextView title = new TextView(getContext());
			title.setText(pager.getAdapter().getPageTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, 16, 0, 16);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
			addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		updateColors();
	}

	private void updateColors() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(viewPager != null && viewPager.getCurrentItem() == i ? selectedColor
					: textColor);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateColors();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

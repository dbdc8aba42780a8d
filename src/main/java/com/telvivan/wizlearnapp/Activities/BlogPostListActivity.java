/*
 * Shows a fixed menu of post actions for one blog, whose id arrives in the "bid" extra. onCreate
 * binds the views first, then, only when a network is present, reads the id and builds five menu
 * rows through getMenuItemView. Each row opens a web view of the blog when its label contains the
 * blog string, and otherwise opens the post screen with the label as category and the blog id.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;

public class BlogPostListActivity extends Activity
{
	private Button backBtn;
	private LinearLayout postItemListContainer;
	private LayoutInflater inflater;
	/**
	 * Blog id sent with every row click; it stays 0 when the extra is missing.
	 */
	private int bid = 0; // default value

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_post_menu_layout);
		// Views are bound before the network check so the back button works even when the menu is
		// not built.
		initViews();
		if (!Utils.hasNetwork(this))
		{
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		} else
		{
			bid = getIntent().getIntExtra("bid", 0);
			getMenu();
		}
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BlogPostListActivity.this.finish();
			}
		});
	}

	private void initViews()
	{
		postItemListContainer = (LinearLayout) findViewById(R.id.post_list_item_container);
		backBtn = (Button) findViewById(R.id.blogpost_back_btn);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * inflate and make post category menu list
	 */

	private void getMenu()
	{
		// Rows appear in this order, top to bottom, and their label text also decides later what a
		// click does.
		postItemListContainer.addView(getMenuItemView(R.drawable.blog_text, getString(R.string.post)));
		postItemListContainer.addView(getMenuItemView(R.drawable.blog_photo, getString(R.string.post_photo)));
		postItemListContainer.addView(getMenuItemView(R.drawable.blog_audio, getString(R.string.post_audio)));
		postItemListContainer.addView(getMenuItemView(R.drawable.blog_video, getString(R.string.post_video)));
		postItemListContainer.addView(getMenuItemView(R.drawable.blog_article, getString(R.string.view_blog)));
	}

	private View getMenuItemView(int resourceId, final String text)
	{
		RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.menu_item_layout, null);
		ImageView menuImage = (ImageView) itemLayout.findViewById(R.id.menu_image);
		menuImage.setImageResource(resourceId);
		TextView menuText = (TextView) itemLayout.findViewById(R.id.menu_text);
		menuText.setText(text);
		itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// The route is chosen by label text, not by row position: any label containing the
				// blog string goes to the web view with the blog URL. Other labels go to
				// BlogPostActivity as "cate", so that screen receives the displayed text together
				// with the blog id.
				if (text.contains(getResources().getString(R.string.blog)))
				{
					String url=DataManager.getBlogUrl(BlogPostListActivity.this, bid);
					intent.setClass(BlogPostListActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					
				} else
				{
					intent.setClass(BlogPostListActivity.this, BlogPostActivity.class);
					intent.putExtra("cate", text);
					intent.putExtra("bid", bid);
				}
				startActivity(intent);
			}
		});
		return itemLayout;
	}
}

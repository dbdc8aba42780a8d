/*
 * Lists the user's blogs fetched from the server and lets a tapped blog be viewed in a web view or
 * opened to its post menu. onCreate checks for a network, binds the views and calls getBlogs,
 * which fetches the list URL asynchronously and parses the XML into the blogs field. Item clicks
 * read that same field by position, so they rely on the fetch having filled both the field and the
 * adapter.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.R;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp.Utility.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class BlogActivity extends Activity
{
	private ListView blogListView;
	private ProgressBar loadingBar;
	private Button backBtn;
	private ArrayList<Blogs> blogs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_layout);
		// With no network only a toast is shown: no views are bound, no fetch starts and the back
		// button gets no listener.
		if (!Utils.hasNetwork(this))
		{
			Toast.makeText(this, R.string.sorry_no_network_connection, Toast.LENGTH_LONG).show();
		} else
		{
			loadingBar = (ProgressBar) findViewById(R.id.loading_blog_bar);
			backBtn = (Button) findViewById(R.id.blog_back_btn);
			blogListView = (ListView) findViewById(R.id.blog_listview);
			blogListView.setCacheColorHint(getResources().getColor(R.color.content_bg_color));
			getBlogs();
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					BlogActivity.this.finish();
				}
			});
			blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// Position of the tapped row, kept in the listener so the dialog callback, which
				// runs later, reads the row chosen when the dialog opened.
				private int itemIndex = 0;

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					itemIndex = position;
					AlertDialog.Builder alert = new AlertDialog.Builder(BlogActivity.this);
					alert.setTitle(getString(R.string.action));
					alert.setIcon(android.R.drawable.ic_dialog_info);
					// Offers two choices with the first preselected; picking either acts at once
					// and dismisses the dialog, while cancel closes it with no action.
					alert.setSingleChoiceItems(new String[] { getString(R.string.view_the_blog),
							getString(R.string.add_new_entry_to_the_blog) }, 0, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
							case 0:
								/**
								 * get the blog url then start a webview
								 * activity to show this content
								 * 
								 */
								String url = DataManager.getBlogUrl(BlogActivity.this,
										blogs.get(itemIndex).getBlogID());
								Intent intent = new Intent(BlogActivity.this, WebViewActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
								break;
							case 1:
								/**
								 * open the post menu, passing the blog id so
								 * new entries go to the selected blog
								 */
								Intent entryIntent = new Intent();
								entryIntent.setClass(BlogActivity.this, BlogPostListActivity.class);
								entryIntent.putExtra("bid", blogs.get(itemIndex).getBlogID());
								startActivity(entryIntent);
								break;
							}
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
				}
			});
		}
	}

	private void getBlogs()
	{
		String url = DataManager.getBlogListUrl(this);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			protected void handleSuccessMessage(String response)
			{
				super.handleSuccessMessage(response);
				// A null result from the parser means the response could not be read, and only an
				// error toast follows.
				blogs = XMLParser.getInstance().startParsing(Blogs.class, response);
				loadingBar.setVisibility(View.GONE);

				if (blogs != null)
				{
					// Moves the first blog of type 1 to the top; the break right after the remove
					// and add stops iteration before the changed list is read again, which would
					// throw ConcurrentModificationException. With no type 1 blog the order stays
					// as received.
					for (Blogs b : blogs)
					{
						if (b.getType() == 1)
						{
							blogs.remove(b);
							blogs.add(0, b);
							break;
						}
					}
					blogListView.setAdapter(new BlogListViewAdapter(blogs, BlogActivity.this));
				} else
				{
					Toast.makeText(BlogActivity.this, R.string.loading_err, Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(Throwable throwable, String error)
			{
				super.onFailure(throwable, error);
				// Any request failure shows the error text and closes the screen.
				Toast.makeText(BlogActivity.this, error, Toast.LENGTH_LONG).show();
				BlogActivity.this.finish();
			}
		});
	}
}

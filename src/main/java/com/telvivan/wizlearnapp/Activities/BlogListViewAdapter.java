/*
 * Feeds the parsed blog list to the blog list view, one row per entry in the order given. getView
 * reuses recycled rows through a ViewHolder kept as the view's tag, then fills the icon, title and
 * author from the blog at that position.
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.Blogs;
import com.telvivan.wizlearnapp.R;

import java.util.ArrayList;

public class BlogListViewAdapter extends BaseAdapter
{

	private ArrayList<Blogs> blogs;
	private LayoutInflater inflater;
	private Context context;
	public BlogListViewAdapter(ArrayList<Blogs> blogs, Context context)
	{
		this.blogs = blogs;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return blogs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so it follows the list order rather than the blog.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its child views looked up once; recycled rows take them from
		// the tag, avoiding repeated findViewById calls while scrolling.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.blog_item_layout, null);
			holder.blogTypeImage = (ImageView) convertView.findViewById(R.id.blog_type_image);
			holder.titleTextView = (TextView) convertView.findViewById(R.id.blog_title_text);
			holder.authorNameTextView = (TextView) convertView.findViewById(R.id.blog_author_name);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the icon, so a recycled row never keeps the icon of the blog it showed
		// before: own blogs get one drawable, others' blogs another.
		if(blogs.get(position).isMe())
		{
			holder.blogTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.my_blog_item_bg));
		}else
		{
			holder.blogTypeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.other_blog_item_bg));
		}
		holder.titleTextView.setText(blogs.get(position).getTitle());
		holder.authorNameTextView.setText(blogs.get(position).getUserName());
		return convertView;
	}

	class ViewHolder
	{
		private ImageView blogTypeImage;
		private TextView titleTextView;
		private TextView authorNameTextView;
	}
}

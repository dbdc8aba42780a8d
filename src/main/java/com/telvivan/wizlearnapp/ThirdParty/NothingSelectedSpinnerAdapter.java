package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a "nothing selected" row, inflated from the given layout, in front of a spinner's items, so
 * that the spinner shows it until the user picks something. Item n of the wrapped adapter sits at
 * position n + 1; the placeholder's item is null. Changes of the wrapped adapter reach the spinner
 * through the observers registered here.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

	private final SpinnerAdapter adapter;
	private final int nothingSelectedLayout;
	private final Context context;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
		this.adapter = adapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.context = context;
	}

	/**
	 * Rows are not reused: the placeholder and the items come from different layouts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
		}
		return adapter.getView(position - 1, null, parent);
	}

	/**
	 * The open list leaves the placeholder out as an empty row.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return new View(context);
		}
		return adapter.getDropDownView(position - 1, null, parent);
	}

	@Override
	public int getCount() {
		// One more for the placeholder, so an empty wrapped adapter still gives a count of 1.
		return adapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// -1 for the placeholder, which has no item.
		return position == 0 ? -1 : adapter.getItemId(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Tells the list not to recycle these views, as the placeholder and the items differ in
		// layout.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// Follows the wrapped adapter, so this is true even though getCount returns 1.
		return adapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because position 0 is disabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The placeholder cannot be picked from the open list.
		return position != 0;
	}
}

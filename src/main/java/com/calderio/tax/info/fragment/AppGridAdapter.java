/*
 * Turns the fragment's menuItems list of maps into grid cells. It reads "item_id" and "item_name"
 * from each map on every call and keeps no copy, so the fragment must fill menuItems before
 * setting the adapter. Each cell's view id is the entry's icon drawable id, which
 * AppGridClickListener later switches on.
 */
package com.calderio.tax.info.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calderio.tax.info.R;

import java.util.HashMap;

public final class AppGridAdapter extends BaseAdapter{
	
	final AppGridFragment fragment;
	public AppGridAdapter(AppGridFragment f){
		fragment = f;
	}
	
	@Override
	public int getCount() {
		return fragment.menuItems.size();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getItem(int position) {
		// Returns the drawable id stored under "item_id", boxed again as an Integer by the Object
		// return type.
		return ((Integer) ((HashMap) fragment.menuItems.get(position)).get("item_id")).intValue();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (position < fragment.menuItems.size()) {
			HashMap map = (HashMap) fragment.menuItems.get(position);
			int itemId = (Integer) map.get("item_id");
			String itemName = (String) map.get("item_name");

			// A new cell is inflated on every call; convertView is not reused.
			textView = (TextView) fragment.getActivity().getLayoutInflater().inflate(R.layout.menutext,null);
			textView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// Sets only the top drawable, so the icon sits above the label.
			textView.setCompoundDrawablesWithIntrinsicBounds(0,itemId, 0, 0);
			textView.setId(itemId);
			textView.setTextSize(15);
			textView.setText(itemName);
		}
		// Stays null for a position at or past the list size.
		return textView;
	}

}

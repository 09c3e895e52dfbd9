/*
 * Feeds one page of an emoji grid. The constructor copies every drawable id from the app's emoji
 * map in the map's iteration order. Each page shows facesPerPage faces starting at its offset,
 * followed by one delete cell. getItem and getView map a cell to the same index, pageIndex *
 * facesPerPage + position.
 */
package com.calderio.tax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FaceAdapter extends BaseAdapter {

	private int pageIndex = 0;
	private Map faceMap;

	/**
	 * Ordered as the emoji map iterates, so each page's contents follow that order.
	 */
	private List faceIds = new ArrayList();
	private LayoutInflater inflater ;


	public FaceAdapter(Context context, int pageIndex)
	{
		inflater = LayoutInflater.from(context);

		this.pageIndex = pageIndex;
		faceMap = ImApp.getInstance().getEmojiMap();

		loadFaces();
	}

	private void loadFaces ()
	{

		Iterator entries = faceMap.entrySet().iterator();
		Map.Entry entry;
		while (entries.hasNext()) {
			entry = (Map.Entry) entries.next();
			int resId = (Integer)entry.getValue();
			faceIds.add(resId);

		}

	}




	public int getCount() {
		// One extra cell for the delete button at the end of each page.
		return ImApp.facesPerPage+1;
	}

	public Object getItem(int position) {

		// the delete cell and the cells past the last face hold no face
		int realPos = pageIndex * ImApp.facesPerPage + position;
		// With 20 faces per page, cell 5 of page 2 maps to index 45. The delete cell and indices
		// past the list return null.
		return position < ImApp.facesPerPage && realPos < faceIds.size() ? faceIds.get(realPos) : null;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FaceHolder holder;


		if (convertView == null) {
			holder = new FaceHolder();
			// The holder is kept in the view tag so a recycled cell skips findViewById.
			convertView = inflater.inflate(R.layout.face, null, false);
			holder.faceView = (ImageView)convertView.findViewById(R.id.face_iv);
			convertView.setTag(holder);
		}else {
			holder = (FaceHolder) convertView.getTag();
		}

		// the last cell of each page is the delete button
		if (position == ImApp.facesPerPage) {
			holder.faceView.setImageResource(R.drawable.emotion_del_selector);
			holder.faceView.setBackgroundDrawable(null);
		}else {
			int realPos = pageIndex * ImApp.facesPerPage + position;

			// cells past the last face stay empty
			if (realPos < 107) {
				holder.faceView.setImageResource((Integer)faceIds.get(realPos));
			} else {
				holder.faceView.setImageDrawable(null);
			}
		}

		return convertView;
	}


}

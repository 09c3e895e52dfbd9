/*
 * Recent-conversations tab. loadRecent, run on resume and each time the fragment is shown, loads
 * the current user's stored conversations, with their unread counts, into a SwipeListView that
 * falls back to an empty view. A long press records the row and opens a two-button dialog. Button
 * one removes the row from the list and deletes its stored conversation; button two only closes
 * the dialog. onActivityCreated sets up the list, dialog and recentMessages that the other methods
 * use.
 */
package com.calderio.tax.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.adapter.RecentListAdapter;
import com.calderio.tax.domian.Speaking;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.DialogClickListener;
import com.calderio.tax.info.views.SwipeListView;
import com.calderio.tax.info.views.TwoButtonDialog;

import java.util.LinkedList;

public final class RecentFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogClickListener{

	public RecentListAdapter recentAdapter;
	public SwipeListView listView;
	private TextView emptyView;
	
	private LinkedList recentMessages;
	private Speaking selectedItem;
	private int selectedPosition;
	private TwoButtonDialog popupDialog;
	/**
	 * The hidden flag lets onResume skip reloading while the fragment is hidden.
	 */
	private boolean hidden;
		
	public final void loadRecent(){

		// With no current user the previous recentMessages is kept; at first this is the empty
		// list from onActivityCreated.
		if (AppConfig.currentUserId != null)
		{
			recentMessages = ImApp.getInstance().getDbHelper().loadSpeaks(AppConfig.currentUserId);
			// the stored conversations keep no count: each row's unread count is read once per load
			for (Object item : recentMessages) {
				Speaking speaking = (Speaking) item;
				speaking.setNewNum(ImApp.getInstance().getDbHelper().countUnreadRecords(speaking.getFriendid(),
						AppConfig.currentUserId, speaking.getClassid(), speaking.getType()));
			}
		}

		if (recentMessages != null) {
			recentAdapter = new RecentListAdapter(getActivity(), recentMessages, listView);
		}
		// Runs even when recentAdapter is null.
		listView.setAdapter(recentAdapter);

		if (recentAdapter != null){
			recentAdapter.notifyDataSetChanged();
		}
	
	}
	
	@Override
	public final void onButtonOneClick() {
		if (selectedItem != null)
		{
			// The int argument selects LinkedList.remove(int), so the row is removed by index
			// rather than by object.
			recentMessages.remove(selectedPosition);
			if (recentAdapter != null)
				recentAdapter.notifyDataSetChanged();
			
			// Group talks with a positive classid are deleted by class. Any other row, including a
			// "grouptalk" with classid 0, is deleted by friendid for the current user.
			if (selectedItem.getType().equals("grouptalk") && selectedItem.getClassid()>0)
			{
				ImApp.getInstance().getDbHelper().deleteSpeakByClass(selectedItem.getClassid(), AppConfig.currentUserId);
			}
			else
			{
				ImApp.getInstance().getDbHelper().deleteSpeak(selectedItem.getFriendid(), AppConfig.currentUserId);
			}
			
		}
		if (popupDialog.isShowing())
			popupDialog.dismiss();

	}
	
	@Override
	public final void onButtonTwoClick() {
		if (popupDialog.isShowing())
			popupDialog.dismiss();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recent_fragment, container, false);
	}
	
	@Override
	public final void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		hidden = isHidden;
		if(!isHidden){
			loadRecent();
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		listView = (SwipeListView) findView(R.id.recent_listview);
		emptyView = (TextView) findView(R.id.empty);
		
		recentMessages = new LinkedList();
		listView.setEmptyView(emptyView);
		popupDialog = new TwoButtonDialog(getActivity(), this);
		listView.setSwipeListener(new MessageSwipeListener(this));
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if(!hidden){
			loadRecent();
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position indexes the adapter directly and is later reused as the index into
		// recentMessages.
		selectedItem = (Speaking) recentAdapter.getItem(position);
		selectedPosition = position;
		
		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.show();
		// Returning false reports the long press as not consumed.
		return false;
	}
}

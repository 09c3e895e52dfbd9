/*
 * Friends tab: an expandable list of friends by group, plus a search box that swaps in a flat
 * result list. refreshGroups rebuilds titles and children from ImApp's friend groups and friends
 * each time the fragment resumes or is shown, then installs a new FriendsListAdapter. The listener
 * classes in this package read and change its package-visible fields, so they act on whatever
 * lists and views it holds at that moment. onActivityCreated must run before refreshGroups because
 * it creates groupTitles and groupChildren, which refreshGroups clears without null checks.
 */
package com.calderio.tax.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderio.tax.ImApp;
import com.calderio.tax.domian.Friends;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.FriendsListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FriendsFragment extends BaseFragment implements AbsListView.OnScrollListener{

    ExpandableListView friendListView = null;
    public FriendsListAdapter groupAdapter = null;
    protected FriendsAdapter friendsAdapter = null;
    protected ListView resultListView = null;
    protected TextView emptyView;
    
    EditText searchBox;
    /**
     * Maps each Integer group index to an ArrayList of the Friends in that group.
     */
    Map groupChildren;
    /**
     * Search results; null until the first successful search.
     */
    ArrayList friendsList;
    private View searchContainer;
	/**
	 * Group nicks, index-aligned with the keys of groupChildren.
	 */
	private ArrayList groupTitles;
	private boolean hidden;
	
	/**
	 * Refills the existing list in place rather than replacing it; a null argument leaves the list
	 * empty.
	 */
	private void setFriends(ArrayList friends)
    {  
		if(friendsList != null){
			friendsList.clear();
		}else{
			friendsList = new ArrayList();
		}
		
		int friendTotal = friends == null ? 0 : friends.size();
		for(int i = 0; i <friendTotal; i++) {
			Friends friend = (Friends) friends.get(i);
			friendsList.add(friend);
		}
		if (friendsAdapter != null)
			friendsAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
	public final void refreshGroups() {
		
		// Sorts ImApp's friend list in place by the elements' natural ordering, so the order
		// within each group follows that sort.
		if(((ImApp) getActivity().getApplication()).getFriends()!=null)
			Collections.sort(((ImApp) getActivity().getApplication()).getFriends());
		//遍历组
		if(((ImApp) getActivity().getApplication()).getFriendGroups()!=null){
			int groupTotal = ((ImApp) getActivity().getApplication()).getFriendGroups().size();
			
			// Titles and children are cleared here; children are stored under Integer keys 0 to
			// groupTotal-1, each holding a fresh empty list.
			groupTitles.clear();
			groupChildren.clear();
			for (int i = 0; i < groupTotal; i++) {
				
					Friends group = (Friends) ((ImApp) getActivity().getApplication()).getFriendGroups().get(i);
					// One title per group, so title i matches children i.
			    	groupTitles.add(group.getNick());
					
					ArrayList<Friends> tempFriend = new ArrayList<Friends>();
					groupChildren.put(i, tempFriend);
		    	}
	    	}
		
			//遍历好友，按分组编号前缀归入分组
			if(((ImApp) getActivity().getApplication()).getFriends()!=null){
	    		for(Friends f : (ArrayList<Friends>) ((ImApp) getActivity().getApplication()).getFriends()){
	    			// A friend joins every group whose non-empty groupid is a prefix of its own.
	    			// Example: with groups "01" and "0102", a friend with "010203" lands in both,
	    			// while one with "02" lands in neither. Groups with an empty groupid receive
	    			// no friends.
	    			for(int i = 0 ; i < groupChildren.size(); i++){
	    				Friends g = (Friends) ((ImApp) getActivity().getApplication()).getFriendGroups().get(i);
	    				int groupidLength = g.getGroupid().length();
	    				if(groupidLength > 0){
	    					if(f.getGroupid().startsWith(g.getGroupid())){
	    						((ArrayList) groupChildren.get(i)).add(f);
	    					}
	    				}
	    			}
	    			
	    		}
	    	}
			
	    	if(groupTitles!=null && groupTitles.size()>0 && groupChildren!=null){
	    		// A new adapter is built on every refresh over the same title list and child map.
	    		groupAdapter = new FriendsListAdapter( getActivity() , groupTitles, groupChildren);
	    		friendListView.setAdapter(groupAdapter);
				if (groupAdapter != null)
					groupAdapter.notifyDataSetChanged();
		
	    	}
		
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.friends_fragment, container, false);
    }
    
	@Override
	public final void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		// The hidden flag is kept so that onResume skips refreshing while the fragment is hidden.
		hidden = isHidden;
		if(!isHidden)
		refreshGroups();
	}
    
	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		friendListView=(ExpandableListView)findView(R.id.friend_xlistview);
		// Removes the default expand indicator.
		friendListView.setGroupIndicator(null);
		
		searchContainer = findView(R.id.search_info);
		if(searchContainer!=null){
			searchBox = (EditText) searchContainer.findViewById(R.id.et_search_keyword);
		}
		
		resultListView = (ListView) findView(R.id.lvinfo);
		emptyView = (TextView) findView(R.id.tv_info);
		
		groupTitles = new ArrayList();
		groupChildren = new HashMap();
		friendListView.setOnChildClickListener(new FriendChildClickListener(this));
		friendListView.setOnScrollListener(this);
        //展开一个分组时收起其他分组
		friendListView.setOnGroupExpandListener(new FriendGroupExpandListener(this));
        // Search is wired up only when search_info contains the keyword box.
        if(searchBox!=null){
        	searchBox.addTextChangedListener(new FriendSearchWatcher(this));
        }
	}
	
    /**
     * On any exception the database helper is closed and friendsList keeps its previous contents,
     * so earlier results stay on screen.
     */
    final void searchFriends(String key) {
		
		try {
			ArrayList result = ImApp.getInstance().getDbHelper().searchFriendsByPinyin(key);
			setFriends(result);
		} catch (Exception e) {
			if (ImApp.getInstance().getDbHelper()!=null)
				ImApp.getInstance().getDbHelper().close();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if(!hidden)
		refreshGroups();
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}

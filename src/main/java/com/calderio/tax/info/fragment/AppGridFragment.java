/*
 * Shows eight module entries in a grid. onActivityCreated pairs the icons and titles arrays by
 * index into menuItems maps, then attaches AppGridAdapter and AppGridClickListener, which both
 * read menuItems from this fragment. The fragment's own item click and long-click methods do
 * nothing, and it registers neither on the grid.
 */
package com.calderio.tax.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calderio.tax.info.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"rawtypes"})
public final class AppGridFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	protected ArrayList menuItems = new ArrayList();
	protected GridView gridView = null;
	
	// Must keep the same length and order as titles: entry i's icon id becomes its "item_id" and
	// its view id, and the click listener routes by that id.
	private final Integer[] icons = {
			R.drawable.invoice_center,
			R.drawable.writ_center,
			R.drawable.risk_control,
			R.drawable.consultation,
			R.drawable.tax_file,
			R.drawable.train_server,
			R.drawable.fpjb,
			R.drawable.pushmsg
			};
	
	private String[] titles = {"发票中心","文书中心","风控中心","咨询中心","税务档案","培训服务","发票鉴别","推送消息"};
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		return inflater.inflate(R.layout.tax_app_fragment, container, false);
	}
	
	@Override
	public final void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		// Valid here because the view from onCreateView exists by the time onActivityCreated runs.
		gridView = (GridView) findView(R.id.e_maingrid);
		
		// Cleared first so that running onActivityCreated again does not append a second copy of every item.
		menuItems.clear();
		// The loop bound is titles.length, so an icons array shorter than titles would throw
		// ArrayIndexOutOfBoundsException. Example: i = 6 pairs R.drawable.fpjb with the seventh
		// title.
		for (int i =0 ; i<titles.length ; i++){
 			HashMap map = new HashMap();
			map.put("item_id",icons[i]);
			map.put("item_name",titles[i]);
			menuItems.add(map);
		}
		
		// If the layout lacks the grid, menuItems is still built but nothing displays it.
		if(gridView !=null){
			gridView.setAdapter(new AppGridAdapter(this));
			gridView.setOnItemClickListener(new AppGridClickListener(this));
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
}

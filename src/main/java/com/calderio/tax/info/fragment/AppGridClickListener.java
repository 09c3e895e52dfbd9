/*
 * Routes taps on the app grid to a module. It first checks connectivity, then switches on the
 * tapped view's id, which AppGridAdapter set to the entry's icon drawable id. Five entries open
 * MWebView with an https address on AppConfig.moduleHost, port 9966, and a path per module. The
 * fpjb and pushmsg entries open MCheck and MPopMsg with an empty "urltag", and train_server only
 * shows a toast.
 */
package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.network.NetworkUtil;
import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MCheck;
import com.calderio.tax.info.modules.MPopMsg;
import com.calderio.tax.info.modules.MWebView;

public final class AppGridClickListener implements AdapterView.OnItemClickListener{

	final AppGridFragment fragment;
	protected AppGridClickListener(AppGridFragment f){
		fragment = f;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// While offline, a toast is shown and no activity starts, whatever cell was tapped.
		if (!NetworkUtil.isNetworkConnected(fragment.getActivity())){
			fragment.showToast("网络异常，请检查网络是否畅通后再试！");
			return;
		}
		int menuid = view != null ? view.getId() :  R.drawable.invoice_center;
		Intent intent;
		switch (menuid) {
		case R.drawable.invoice_center:
			intent= new Intent(fragment.getActivity(), MWebView.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing instance of the
			// target in the task are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","https://"+AppConfig.moduleHost+":9966/m/invoice");
			fragment.startActivity(intent);
			break;
		case R.drawable.writ_center:
			intent= new Intent(fragment.getActivity(), MWebView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","https://"+AppConfig.moduleHost+":9966/m/process");
			fragment.startActivity(intent);
			break;
			
		case R.drawable.risk_control:
			intent= new Intent(fragment.getActivity(), MWebView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","https://"+AppConfig.moduleHost+":9966/m/risk");
			fragment.startActivity(intent);
			break;
			
		case R.drawable.consultation:
			intent= new Intent(fragment.getActivity(), MWebView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","https://"+AppConfig.moduleHost+":9966/m/ask");
			fragment.startActivity(intent);
			break;
			
		case R.drawable.tax_file:
			intent= new Intent(fragment.getActivity(), MWebView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","https://"+AppConfig.moduleHost+":9966/m/tax");
			fragment.startActivity(intent);
			break;
			
		case R.drawable.train_server:
			fragment.showToast("正在建设中...");
			break;
			
		case R.drawable.fpjb:
			intent= new Intent(fragment.getActivity(), MCheck.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","");
			fragment.startActivity(intent);
			break;
			
		case R.drawable.pushmsg:
			intent= new Intent(fragment.getActivity(), MPopMsg.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("urltag","");
			fragment.startActivity(intent);
			break;
		// An id with no case here, such as a new icon added to AppGridFragment, does nothing.
		default:
			break;
		}
	}
}

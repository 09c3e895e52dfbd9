/*
 * Base class for the tab fragments. Its onCreate, final here, stores the ImApp singleton in app,
 * and subclasses get a toast helper, a lookup into the fragment's root view and a static avatar
 * loader.
 */
package com.calderio.tax.info.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calderio.tax.AppConfig;
import com.calderio.tax.ImApp;
import com.calderio.tax.info.R;
import com.calderio.tax.info.image.DisplayOptionsFactory;
import com.calderio.tax.info.views.VTitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment{

	public ImApp app;
	protected VTitleBar titleBar = null;
	
	private Handler handler = new Handler();
	
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		app = ImApp.getInstance();
	}

	/**
	 * A null message is ignored.
	 */
	public final void showToast(String msg){
        if(msg!=null){
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
	}
	
    /**
     * getView() is null before onCreateView returns or after the view is destroyed, so calling
     * this at those times throws NullPointerException.
     */
    public final View findView(int id){
        return getView().findViewById(id);
    }
    
	/**
	 * Builds AppConfig.avatarUrl followed by iconId when it is present. An iconType of 1 loads
	 * that address through ImageLoader; any other type skips loading and sets btn_default as the
	 * background.
	 */
	public static void loadImage(ImageView iconView, String iconId, int iconType) {
		StringBuffer path = new StringBuffer(AppConfig.avatarUrl);
        if (iconId!=null)
            path.append(iconId);
        
        if(iconType==1){
        	ImageLoader.getInstance().displayImage(path.toString(), iconView, DisplayOptionsFactory.createDisplayOptions());
        }else{
        	iconView.setBackgroundResource(R.drawable.btn_default);
        }
	     
	}
}

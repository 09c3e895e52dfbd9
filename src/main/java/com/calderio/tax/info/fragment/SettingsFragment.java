/*
 * Settings screen fragment. onCreateView inflates its layout, and once the activity exists, each
 * settings row is found and given a listener that holds a reference back to this fragment. The
 * feedback, help and change-password rows start activities, and the upgrade row asks the hosting
 * MHome to check for a new version. The about row opens a dialog through showAbout, and the exit
 * button goes through confirmLogout. onResume refreshes the switch state and the about text each
 * time the fragment returns to the foreground.
 */
package com.calderio.tax.info.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.calderio.tax.AppConfig;
import com.calderio.tax.info.R;
import com.calderio.tax.info.views.VSwitchButton;
import com.calderio.tax.info.views.VTitleBar;

public final class SettingsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{


protected TextView feedbackText = null;

protected TextView aboutText = null;

protected TextView helpText = null;

protected VSwitchButton switchButton = null;

protected TextView changePwdText = null;

protected TextView accountText = null;

protected TextView nickNameText = null;

protected TextView phoneText = null;

protected TextView emailText = null;

protected int maxLines = 5;

protected TextView upgradeText = null;

protected Button exitButton = null;

protected TextView versionText = null;

@Override
public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.tax_shezhi_fragment, container, false);
}




/**
 * Two-button dialog. The negative button only dismisses it, and the positive one finishes the
 * hosting activity and calls MHome.logout, so nothing is logged out until the user confirms.
 */
public final void confirmLogout()
{
    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("系统提示").setMessage("是否确定退出当前账号？").setNegativeButton("取消", new CancelDialogListener(this)).setPositiveButton("确定",
            new ConfirmLogoutListener(this));
    AlertDialog alertdialog = builder.create();
    alertdialog.show();
}

public final void showAbout()
{
    // Inflated with a null parent because setView on the dialog builder supplies the container.
    View view = getActivity().getLayoutInflater().inflate(R.layout.tax_info_module_shezhiabout, null);
    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("关于").setView(view).setNegativeButton("关闭", new CloseAboutListener(this));
    AlertDialog alertdialog = builder.create();
    alertdialog.show();
}




@Override
public final void onItemClick(AdapterView parent, View view, int position, long id)
{
}

@Override
public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
{
	// Returning false leaves the long press unconsumed by this fragment.
	return false;
}

@Override
public final void onHiddenChanged(boolean callFromFragment) {
	super.onHiddenChanged(callFromFragment);
	
}



@Override
public final void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The lookups run here, after the view has been created; each one is null-checked, so a layout
	// missing a row simply gets no listener for it.
	titleBar = (VTitleBar) findView(R.id.tax_info_titlebar);
	if (titleBar != null)
	{
		titleBar.setTitleText("设置");
	}
	feedbackText=(TextView)findView(R.id.tax_info_shezhi_feedback_tv);
	if(feedbackText!=null)
	{
		feedbackText.setOnClickListener(new FeedbackClickListener(this));
		
	}
	aboutText=(TextView)findView(R.id.tax_info_shezhi_about_tv);
	if(aboutText!=null)
	{
		aboutText.setOnClickListener(new AboutClickListener(this));
	}
	helpText=(TextView)findView(R.id.tax_info_shezhi_help);
	if(helpText!=null)
	{
		helpText.setOnClickListener(new HelpClickListener(this));
	}
	changePwdText=(TextView)findView(R.id.tax_info_shezhi_changepwd);
	if(changePwdText!=null)
	{
		changePwdText.setOnClickListener(new ChangePwdClickListener(this));
	}
	upgradeText=(TextView)findView(R.id.tax_info_shezhi_upgrade_tv);
	if(upgradeText!=null)
	{
		// The upgrade and logout listeners cast the hosting activity to MHome, so this fragment
		// must be hosted by an MHome for those rows to work.
		upgradeText.setOnClickListener(new UpgradeClickListener(this));
		
	}
	exitButton=(Button)findView(R.id.tax_info_shezhi_exit_btn);
	if(exitButton!=null)
	{
		exitButton.setOnClickListener(new ExitClickListener(this));
	}
	
	
}

@Override
public final void onResume() {
	super.onResume();
	// Re-read on every resume so the switch follows AppConfig.offlineDownload if it changed while
	// paused.
	if (switchButton!= null) {
		// Skipped while switchButton is null; no code in this class assigns it.
		switchButton.setChecked(AppConfig.offlineDownload);
	}

	if (aboutText != null) {
		// The about row's text is replaced with the app version string on every resume.
		aboutText.setText(R.string.app_version);
	}
}





}

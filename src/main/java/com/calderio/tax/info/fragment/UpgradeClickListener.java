package com.calderio.tax.info.fragment;

import android.view.View;

import com.calderio.tax.info.modules.MHome;

final class UpgradeClickListener implements android.view.View.OnClickListener
{
	final SettingsFragment owner;
	UpgradeClickListener(SettingsFragment fragment)
	{
		super();
		owner=fragment;
		
	}

    /**
     * owner.getActivity() must be an MHome or the cast throws. The progress text is shown before the check
     * starts.
     */
    @Override
    public final void onClick(View view)
    {
    	((MHome) owner.getActivity()).showProgress("正在检查版本，请稍后......",
				true);
       ((MHome)owner.getActivity()).checkUpgrade(true, false);
    }

}

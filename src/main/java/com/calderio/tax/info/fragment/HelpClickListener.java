package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.view.View;

import com.calderio.tax.info.modules.MSheZhiHelp;

/**
 * Builds an intent for MSheZhiHelp and passes it to the fragment's startActivity on click.
 */
final class HelpClickListener implements android.view.View.OnClickListener
{
	final SettingsFragment owner;
	HelpClickListener(SettingsFragment fragment)
	{
		super();
		owner=fragment;
		
	}

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(owner.getActivity(), MSheZhiHelp.class);
        owner.startActivity(intent);
    }

}

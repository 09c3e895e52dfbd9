package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.view.View;

import com.calderio.tax.info.modules.MChangePwd;

/**
 * Builds an intent for MChangePwd and passes it to the fragment's startActivity on click.
 */
final class ChangePwdClickListener implements android.view.View.OnClickListener
{
	final SettingsFragment owner;
	ChangePwdClickListener(SettingsFragment fragment)
	{
		super();
		owner=fragment;
		
	}

	@Override
	public final void onClick(View view)
    {
        Intent intent = new Intent(owner.getActivity(), MChangePwd.class);
        owner.startActivity(intent);
    }
}

/*
 * Routes a click on the settings exit button to SettingsFragment.confirmLogout, so logout happens
 * only after the user confirms the dialog.
 */
package com.calderio.tax.info.fragment;

import android.view.View;

 final class ExitClickListener implements android.view.View.OnClickListener
{
	 final SettingsFragment owner;
	 ExitClickListener(SettingsFragment fragment)
		{
			super();
			owner=fragment;
			
		}
    @Override
    public final void onClick(View view)
    {
        owner.confirmLogout();
    }
}

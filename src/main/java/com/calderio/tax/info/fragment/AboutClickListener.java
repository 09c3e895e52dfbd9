/*
 * Forwards a click on the settings about row to SettingsFragment.showAbout, which builds and shows
 * the about dialog.
 */
package com.calderio.tax.info.fragment;

import android.view.View;

final class AboutClickListener implements android.view.View.OnClickListener
{
	final SettingsFragment owner;
	AboutClickListener(SettingsFragment fragment)
	{
		super();
		owner=fragment;
		
	}

		
    @Override
    public final void onClick(View view)
    {
        owner.showAbout();
    }

}

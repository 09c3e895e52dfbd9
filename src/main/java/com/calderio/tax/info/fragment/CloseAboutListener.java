/*
 * Close-button handler for the about dialog built in SettingsFragment.showAbout; dismissing the
 * dialog is the only thing it does on click.
 */
package com.calderio.tax.info.fragment;

import android.content.DialogInterface;

 final class CloseAboutListener implements android.content.DialogInterface.OnClickListener
{
	 final SettingsFragment owner;
	 CloseAboutListener(SettingsFragment fragment)
		{
			super();
			owner=fragment;
			
		}
	 
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

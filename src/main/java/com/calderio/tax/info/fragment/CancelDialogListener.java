/*
 * Negative-button handler for the logout confirmation dialog built in
 * SettingsFragment.confirmLogout; it only dismisses the dialog, so the account stays logged in.
 */
package com.calderio.tax.info.fragment;

import android.content.DialogInterface;

 final class CancelDialogListener  implements DialogInterface.OnClickListener
{

	 final SettingsFragment owner;
	 CancelDialogListener(SettingsFragment fragment)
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

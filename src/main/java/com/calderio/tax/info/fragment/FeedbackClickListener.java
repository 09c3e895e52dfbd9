package com.calderio.tax.info.fragment;

import android.content.Intent;
import android.view.View;

import com.calderio.tax.info.modules.MSheZhiFeedback;

/**
 * Builds an intent for MSheZhiFeedback and passes it to the fragment's startActivity on click.
 */
final class FeedbackClickListener implements View.OnClickListener
{
	final SettingsFragment owner;
	FeedbackClickListener(SettingsFragment fragment)
	{
		super();
		owner=fragment;
		
	}
    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(owner.getActivity(), MSheZhiFeedback.class);
        owner.startActivity(intent);
    }

}

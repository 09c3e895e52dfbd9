/*
 * Handles a new province choice on the check screen. It resets the city-dependent state, looks up
 * the province id for the chosen name, then rechecks the invoice code.
 */
package com.calderio.tax.info.modules;

import android.view.View;
import android.widget.AdapterView;

import java.util.Iterator;
import java.util.Map;

final class CheckSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final MCheck owner;

    CheckSpinnerSelectListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {

        // Only a non-empty cityCode triggers the reset, so a selection with no city set skips
        // hideAllFields.
        if(!"".equals(this.owner.cityCode)) {
            this.owner.cityCode = "";
            this.owner.hideAllFields();
        }

        String province = this.owner.addressSpinner.getSelectedItem().toString();
        if(province != null && !"".equals(province)) {
            // Scans provinceNames for entries whose value equals the label and stores the matching
            // key. With duplicate names, the last match in iteration order wins. With no match,
            // provinceId keeps its previous value.
            Iterator iterator = this.owner.provinceNames.entrySet().iterator();
            while(iterator.hasNext()) {
                Object element = iterator.next();
                String value = ((String)(((Map.Entry)element).getValue()));
                if(value != null && !"".equals(value)) {
                    if(value.equals(province)) {
                        this.owner.provinceId = (String)(((Map.Entry)element).getKey());
                    }
                }
            }
        }

        // Runs even when the label is empty and no id was found.
        this.owner.checkInvoiceCode();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}

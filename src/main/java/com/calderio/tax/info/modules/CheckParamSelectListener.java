/*
 * Reacts to the invoice-type spinner on the check screen. It stores a one-based type index. When
 * the chosen option string carries parameters after an ampersand, it applies each of them to the
 * form.
 */
package com.calderio.tax.info.modules;

import android.view.View;
import android.widget.AdapterView;

final class CheckParamSelectListener implements AdapterView.OnItemSelectedListener {
    final MCheck owner;

    CheckParamSelectListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {

        // Spinner positions start at 0, so the first option stores index 1.
        this.owner.invoiceTypeIndex = position+1;
        if(this.owner.invoiceTypeOptions != null && this.owner.invoiceTypeOptions.size() > 0) {
            // invoiceTypeOptions is indexed by spinner position, so it needs at least position+1
            // entries.
            String text = (String)this.owner.invoiceTypeOptions.get(position);
            // Options without "&" only update the index. For example, "x&code=1&date" applies key
            // code with value 1, then key date with an empty value. The segment "x" is skipped.
            // split drops trailing empty strings, so "x&" applies nothing.
            if(text.contains("&")) {
                // Skip the first segment and apply each following key=value pair to the form
                String[] queryParams = text.split("&");
                int i;
                for(i = 0; i < queryParams.length; ++i) {
                    if(i != 0) {
                        String queryParam = queryParams[i];
                        String key;
                        String value;
                        if(queryParam.contains("=")) {
                            // The split happens at the first "=" only, so "a=b=c" gives key a and
                            // value b=c.
                            int separateIndex = queryParam.indexOf("=");
                            key = queryParam.substring(0, separateIndex);
                            value = queryParam.substring(separateIndex+1, queryParam.length());
                        }
                        else {
                            key = queryParam;
                            value = "";
                        }

                        this.owner.applyFormField(key, value);
                    }
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}

/*
 * Starts an invoice query from the check form after validation. Anhui uses the owner's own flow,
 * and every other province runs a background CheckQueryTask.
 */
package com.calderio.tax.info.modules;

import android.view.View;
import android.widget.Toast;

final class CheckQueryClickListener implements View.OnClickListener {
    final MCheck owner;

    CheckQueryClickListener(MCheck owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {

        // Nothing happens while the owner's validateForm returns "INVALID".
        if(!owner.validateForm().equals("INVALID")) {
            // The selected province label is compared below. The trimmed invoice code and number
            // are only used by the Anhui branch.
            String province = this.owner.addressSpinner.getSelectedItem().toString();
            String invoiceCode = this.owner.invoiceCodeInput.getText().toString().trim();
            String invoiceNumberCode = this.owner.invoiceNumberInput.getText().toString().trim();
            // Anhui uses its own query flow; other provinces run the common query task
            if(province.equals("安徽")) {
                this.owner.queryInvoice(invoiceCode, invoiceNumberCode);
            }
            else {
                // An empty string from buildQueryParams stops the query without any message to the
                // user.
                String query = this.owner.buildQueryParams();
                if(!"".equals(query)) {
                    // With no network, only a toast is shown. Otherwise the task starts and the
                    // progress dialog opens. The task's onPostExecute dismisses that dialog.
                    if(this.owner.isNetworkUnavailable()) {
                        Toast.makeText(this.owner, "网络异常，请检查网络是否畅通后再试！", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        new CheckQueryTask(this.owner).execute(new String[]{query});
                        this.owner.showProgress("查询中...", true);
                    }
                }
            }
        }
    }
}

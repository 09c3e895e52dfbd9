/*
 * Task that shows MValidationInfo's agree or refuse status in its state view.
 */
package com.calderio.tax.info.modules;

final class ValidationInfoStatusRunnable implements Runnable {
    final MValidationInfo info;

    ValidationInfoStatusRunnable(MValidationInfo info) {
        this.info = info;
    }

    public final void run() {
        if (this.info.stateView != null) {
            String agreeornot = this.info.validationFriend.getAgreeornot();
            // Values other than "agree" and "refuse" leave the state view unchanged; this needs
            // validationFriend and its agreeornot value to be non-null.
            if (agreeornot.equals("agree")) {
                this.info.showValidationState("已同意该审请");
            } else if (agreeornot.equals("refuse")) {
                this.info.showValidationState("已拒绝该审请");
            }
        }
    }
}

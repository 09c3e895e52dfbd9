/*
 * Mutable holder for a single string, which stays null until setText is called.
 */
package com.calderio.tax.info.modules;

public final class StringHolder {
    private String text;

    public final String getText() {

        return this.text;
    }

    public final void setText(String text) {

        this.text = text;
    }
}

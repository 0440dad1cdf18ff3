/*
 * Selectable feedback topic holding a key, an optional value and a selected flag that starts
 * false, with setters so a list can toggle the selection.
 */
package com.pelvorix.vbox.main.home.models;

public class FeedbackSubject {
    private String key;
    private String value;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean selected;

    public FeedbackSubject() {
    }

    /**
     * Sets only the key; value stays null.
     */
    public FeedbackSubject(String context) {
        this.key = context;
    }

    public FeedbackSubject(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

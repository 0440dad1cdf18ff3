/*
 * Section header row (TYPE_SECTION) whose title, position, expanded state, item count and
 * first-header flag are set directly by callers.
 */
package com.pelvorix.vbox.main.home.models;

public class HeaderItem extends AppItem2 {
    public static final int CODE_SHOW = 100;
    public static final int CODE_HIDE = 101;
    public String title;
    public int position;
    public boolean expanded;
    public int count;
    public boolean isFirst;

    @Override
    public int getType() {
        return TYPE_SECTION;
    }
}

package com.sellano.fitday.domain;

/**
 * An entry of the right slide menu: title and icon resources, and whether it is unlocked.
 */
public class SlideItemRight {

    private int title;
    private int icon;
    private boolean enabled;

    public SlideItemRight(int title, int icon) {
        this(title, icon, true);
    }

    public SlideItemRight(int title, int icon, boolean enabled) {
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

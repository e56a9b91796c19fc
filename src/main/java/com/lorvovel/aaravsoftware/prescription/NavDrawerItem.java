package com.lorvovel.aaravsoftware.prescription;

/** One entry of Home's slide-out menu: its title and its icon's drawable id. */
public class NavDrawerItem {

    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}

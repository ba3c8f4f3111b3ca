package com.yalantis.contextmenu.lib;

/**
 * Stand-in for the context menu library's item (that library is not served): a title and an icon.
 */
public class MenuObject {
    final String mTitle;
    int mResource;

    public MenuObject() {
        this("");
    }

    public MenuObject(String pTitle) {
        mTitle = pTitle;
    }

    public void setResource(int pResource) {
        mResource = pResource;
    }
}

package com.yalantis.contextmenu.lib;

import java.util.List;

/**
 * Stand-in for the context menu library's settings (that library is not served): the height of
 * each item, the items in order, and whether a touch outside closes the menu.
 */
public class MenuParams {
    int mActionBarSize;
    List<MenuObject> mMenuObjects;
    boolean mClosableOutside;

    public void setActionBarSize(int pActionBarSize) {
        mActionBarSize = pActionBarSize;
    }

    public void setMenuObjects(List<MenuObject> pMenuObjects) {
        mMenuObjects = pMenuObjects;
    }

    public void setClosableOutside(boolean pClosableOutside) {
        mClosableOutside = pClosableOutside;
    }
}

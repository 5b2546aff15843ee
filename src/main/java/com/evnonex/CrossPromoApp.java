/*
 * Holds one promoted app's name, package and icon URL as plain mutable fields; CrossPromoAdapter
 * shows the name and icon of each entry as a grid item.
 */
package com.evnonex;

/**
 * One app of the cross-promotion list.
 */
public class CrossPromoApp {

    private String appName;
    private String appPackage;
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Picasso in CrossPromoAdapter loads this URL, and shows the error drawable when the load
     * fails.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}

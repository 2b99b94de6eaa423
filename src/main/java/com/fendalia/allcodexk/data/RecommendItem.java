/*
 * Immutable value holder for one recommendation row, with its fields set only through the
 * constructor.
 */
package com.fendalia.allcodexk.data;

public class RecommendItem {
    private String name;
    private String desc;
    private int drawableResourceId;
    /**
     * RecommendFragment stores a bare package name here, not a URL, and adds the "id=" prefix
     * itself.
     */
    private String googlePlayLink;

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public String getGooglePlayLink() {
        return googlePlayLink;
    }

    public RecommendItem(String name, String desc, int drawableResourceId, String googlePlayLink) {
        this.name = name;
        this.desc = desc;
        this.drawableResourceId = drawableResourceId;
        this.googlePlayLink = googlePlayLink;
    }


}

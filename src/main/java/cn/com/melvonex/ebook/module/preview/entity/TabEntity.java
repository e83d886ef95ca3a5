/*
 * Stores the title given at construction, unchanged, and returns it as the tab's label.
 */
package cn.com.melvonex.ebook.module.preview.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * A text-only tab of a CommonTabLayout.
 */
public class TabEntity implements CustomTabEntity {

    private String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}

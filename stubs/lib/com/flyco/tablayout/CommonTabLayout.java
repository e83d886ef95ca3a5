package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

/**
 * Part of a small replacement, written for this app, of the FlycoTabLayout library: a row of text
 * tabs given as CustomTabEntity (see TabStrip).
 */
public class CommonTabLayout extends TabStrip {

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        ArrayList<String> titles = new ArrayList<>();
        for (CustomTabEntity entity : tabEntitys) titles.add(entity.getTabTitle());
        setTitles(titles);
    }
}

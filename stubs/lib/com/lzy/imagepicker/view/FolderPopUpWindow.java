package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Part of a small replacement of the image picker library com.lzy.imagepicker, written for this
 * app: a full-screen popup with a list of folders at the bottom over a dimmed screen. setMargin
 * keeps that many pixels free below the list (for the caller's footer bar); a tap on the dimmed
 * part closes it.
 */
public class FolderPopUpWindow extends PopupWindow {

    /** Told which folder row was tapped. */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final ListView listView;
    private final FrameLayout.LayoutParams listParams;
    private OnItemClickListener onItemClickListener;

    public FolderPopUpWindow(Context context, BaseAdapter adapter) {
        super(context);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x99000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 5 / 8,
                android.view.Gravity.BOTTOM);
        root.addView(listView, listParams);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Pixels left free below the list. */
    public void setMargin(int margin) {
        listParams.bottomMargin = margin;
        listView.setLayoutParams(listParams);
    }

    /** Scrolls the list to the given row. */
    public void setSelection(int selection) {
        listView.setSelection(selection);
    }
}

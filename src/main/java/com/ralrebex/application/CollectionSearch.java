/*
 * Wraps an inflated search layout, with a text field, a send button and an inner layout, inside a
 * RelativeLayout and hands those child views to callers. The getters return null until bindControl
 * has looked the views up, so it must be called first.
 */
package com.ralrebex.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralrebex.activity.R;

public class CollectionSearch extends RelativeLayout {

    private RelativeLayout layoutSelect;

    private EditText selectText;

    private ImageButton sendButton;

    private View view;

    public CollectionSearch(Context context) {
        super(context);
        RelativeLayout.LayoutParams m;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout fills the container's width and wraps its content's height.
        m = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        view = vi.inflate(R.layout.ralrebex_collection_search, null, false);
        addView(view, m);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Finds the text field, send button and inner layout by id inside the inflated view and keeps
     * them for the getters.
     */
    public void bindControl() {
        selectText = (EditText) view.findViewById(R.id.EditText01);
        sendButton = (ImageButton) view.findViewById(R.id.Button01);
        layoutSelect = (RelativeLayout) view.findViewById(R.id.RelativeLayout04);

    }

    public EditText getSelectText() {
        return selectText;
    }

    public ImageButton getSendButton() {
        return sendButton;
    }

    public RelativeLayout getLayoutSelect() {
        return layoutSelect;
    }
}

/*
 * A FlowLayout that rebuilds one styled TextView per Tag on each setTagList call. The adapter's
 * text size and the background resource are read while building, so they must be set before
 * setTagList to take effect.
 */
package com.evvania.goforregions.kmsapplication.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evvania.goforregions.kmsapplication.utils.Tag;

import java.util.List;

/** Shows tags in wrapping rows, each in its colour on the tag background. */
public class TagView extends FlowLayout {
    private final TagAdapter mAdapter = new TagAdapter();
    private int mTagBackgroundRes;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    public void setTagBackgroundRes(int tagBackgroundRes) {
        mTagBackgroundRes = tagBackgroundRes;
    }

    public void setTagList(List<Tag> tags) {
        removeAllViews();
        for (Tag tag : tags) {
            TextView tagText = new TextView(getContext());
            tagText.setText(tag.getText());
            // Color.parseColor throws IllegalArgumentException on a colour it cannot parse, such
            // as one without the leading "#".
            tagText.setTextColor(Color.parseColor(tag.getColor()));
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mAdapter.mTagTextSize);
            tagText.setBackgroundResource(mTagBackgroundRes);
            // Gives 6 dp vertical and 12 dp horizontal padding, for example 18 and 36 px at
            // density 3.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            tagText.setPadding(padding * 2, padding, padding * 2, padding);
            addView(tagText);
        }
    }

    /** How the tags are drawn. */
    public static class TagAdapter {
        private int mTagTextSize = 14;

        /** In sp. */
        public void setTagTextSize(int tagTextSize) {
            mTagTextSize = tagTextSize;
        }
    }
}

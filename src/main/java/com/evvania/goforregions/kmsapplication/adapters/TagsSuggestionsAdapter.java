package com.evvania.goforregions.kmsapplication.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.evvania.kaltura.kmssdk.KMS;

/** Suggests the tags that the server knows, filtered by what is typed. */
public class TagsSuggestionsAdapter extends ArrayAdapter<String> {
    public TagsSuggestionsAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        // Suggestions stay empty until getTags calls back; its result is added to what the adapter
        // holds.
        KMS.getInstance(context).getPlaylistsController().getTags(this::addAll);
    }
}

/*
 * Edits a list of tags as chip TextViews with an AutoCompleteTextView that is always the last
 * child. Every index computed here treats that last child as the input. addChips clears the input,
 * splits its text on commas, trims each piece and skips blanks. Each remaining piece is inserted
 * as a chip before the input and reported with its index. getText reads chip texts from their
 * tags. setText rebuilds the chips without notifying the listener.
 */
package com.evvania.goforregions.kmsapplication.chip;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evvania.goforregions.kmsapplication.R;
import com.evvania.goforregions.kmsapplication.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags as chips followed by a text input. A comma, the done key or a picked suggestion turns the
 * typed text into a chip; tapping a chip removes it.
 */
public class ChipLayout extends FlowLayout {
    /**
     * Always the last child; chips are inserted at getChildCount() - 1.
     */
    private final AutoCompleteTextView mInput;
    private ChipItemChangeListener mListener;

    public interface ChipItemChangeListener {
        void onChipRemoved(int pos, String txt);

        void onChipAdded(int pos, String txt);
    }

    public ChipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInput = new AutoCompleteTextView(context);
        mInput.setSingleLine();
        mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Suggestions appear after one typed character.
        mInput.setThreshold(1);
        // 160 density-independent pixels; at density 2.0 that is 320 pixels.
        mInput.setMinWidth((int) (160 * getResources().getDisplayMetrics().density));
        mInput.setOnEditorActionListener((view, actionId, event) -> {
            addChips(mInput.getText().toString());
            return true;
        });
        // After a suggestion is picked, the input holds that text, which becomes a chip.
        mInput.setOnItemClickListener((parent, view, position, id) -> addChips(mInput.getText().toString()));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "red," chips "red". The setText("") inside addChips fires this watcher
                // again with empty text, which has no comma, so it stops. Pasting "a,b" makes two
                // chips.
                if (s.toString().contains(",")) addChips(s.toString());
            }
        });
        addView(mInput);
    }

    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        mInput.setAdapter(adapter);
    }

    public void setHint(String hint) {
        mInput.setHint(hint);
    }

    public void setOnChipItemChangeListener(ChipItemChangeListener listener) {
        mListener = listener;
    }

    /** The chip texts in order. */
    public List<String> getText() {
        List<String> texts = new ArrayList<>();
        // Stops before the last child, the input; tags hold the text without the close mark.
        for (int i = 0; i < getChildCount() - 1; i++) texts.add((String) getChildAt(i).getTag());
        return texts;
    }

    /** Replaces the chips, without telling the listener. */
    public void setText(List<String> texts) {
        // Removes every child but the input.
        removeViews(0, getChildCount() - 1);
        for (String text : texts) {
            // Blank texts are skipped and others trimmed, as in addChips, but the listener is not
            // told.
            if (!text.trim().isEmpty()) addView(createChip(text.trim()), getChildCount() - 1);
        }
    }

    private void addChips(String typed) {
        mInput.setText("");
        // Java's split drops trailing empty pieces, and the blank check skips empty middle ones,
        // so " , x," yields only "x".
        for (String text : typed.split(",")) {
            if (text.trim().isEmpty()) continue;
            // Recomputed for each piece because every insert pushes the input one index later.
            int pos = getChildCount() - 1;
            addView(createChip(text.trim()), pos);
            if (mListener != null) mListener.onChipAdded(pos, text.trim());
        }
    }

    private View createChip(String text) {
        TextView chip = new TextView(getContext());
        chip.setTag(text);
        // The shown text gets a close mark; the tag keeps the plain text that getText returns.
        chip.setText(text + "  \u2715");
        chip.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        chip.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_color));
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        chip.setPadding(padding * 2, padding, padding * 2, padding);
        chip.setOnClickListener(view -> {
            // The index is taken before removal, so the listener gets the position the chip had.
            int pos = indexOfChild(view);
            removeView(view);
            if (mListener != null) mListener.onChipRemoved(pos, text);
        });
        return chip;
    }
}

/*
 * Single-method callback interface that hands a Tag to its implementer.
 */
package com.evvania.goforregions.kmsapplication.utils;

public interface OnTagClickListener {
    void onTagClick(Tag tag);
}

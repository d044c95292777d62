package com.evvania.goforregions.kmsapplication.utils;

/** A tag's text and its text colour as "#RRGGBB". */
public class Tag {
    private final String text;
    /**
     * Passed to Color.parseColor when drawn, so it must be a colour that method accepts.
     */
    private final String color;

    public Tag(String text, String color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}

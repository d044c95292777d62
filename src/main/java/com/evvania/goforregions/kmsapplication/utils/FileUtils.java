/*
 * Declares the three media kinds, video, audio and image, as a nested enum.
 */
package com.evvania.goforregions.kmsapplication.utils;

public class FileUtils {
    public enum MediaType {
        VIDEO, AUDIO, IMAGE
    }
}

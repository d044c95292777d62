/*
 * Builds a chooser Intent that offers gallery pick and camera capture activities for video, audio
 * or images, then turns the activity result into a media Uri. The two steps share static state:
 * getPickMediaIntent resets and may set imagePath and stores the listener, and
 * getMediaUriFromResult reads both. A caller must therefore call getPickMediaIntent before passing
 * its result to getMediaUriFromResult, and a later pick overwrites an earlier one.
 */
package com.evvania.goforregions.kmsapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.evvania.goforregions.kmsapplication.R;
import com.evvania.goforregions.kmsapplication.interfaces.OnGetVideoListener;
import com.evvania.kaltura.kmssdk.KMS;
import com.evvania.kaltura.kmssdk.Models.KMSUserAccess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPicker {

    private static final String TAG = "MediaPicker";
    /**
     * File Uri of the capture target made by setNewMediaFile, or null when no capture output file
     * was prepared for the current pick.
     */
    private static Uri imagePath;
    private static final String IMAGE_NAME = "_Image.jpg";
    private static final String VIDEO_NAME = "_Video.mp4";
    /**
     * Listener from the latest getPickMediaIntent call, notified with every result, including a
     * cancelled one.
     */
    private static OnGetVideoListener mListener;

    public static Intent getPickMediaIntent(Context context, boolean includeGallery, FileUtils.MediaType mediaType, OnGetVideoListener listener) {

        List<Intent> cameraIntents = new ArrayList<>();
        Intent galleryIntent;


        KMSUserAccess userAccess = KMS.getInstance(context).getUserAccess();
        String titleName = "";
        // a capture without its own output file must not resolve to an earlier pick's file
        imagePath = null;

        switch (mediaType) {
            case VIDEO:
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                if(includeGallery) {
                    cameraIntents = addIntentsToList(context, cameraIntents, galleryIntent);
                }

                // Video capture gets its own output file only when the user's access has
                // isDeleteRecordedContent set; otherwise the recorder picks where to save.
                Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                if(userAccess != null && userAccess.isDeleteRecordedContent()) {
                    setNewMediaFile(FileUtils.MediaType.VIDEO, context, videoCaptureIntent);
                }

                cameraIntents = addIntentsToList(context, cameraIntents, videoCaptureIntent);

                titleName = context.getString(R.string.video_upload_chooser_title);
                break;
            // Audio offers only the gallery pick, so with includeGallery false the list stays
            // empty and the method returns null.
            case AUDIO:
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                if(includeGallery) {
                    cameraIntents = addIntentsToList(context, cameraIntents, galleryIntent);
                }

                titleName = context.getString(R.string.audio_upload_chooser_title);
                break;
            case IMAGE:
                galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if(includeGallery) {
                    cameraIntents = addIntentsToList(context, cameraIntents, galleryIntent);
                }

                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                setNewMediaFile(FileUtils.MediaType.IMAGE, context, imageCaptureIntent);

                cameraIntents = addIntentsToList(context, cameraIntents, imageCaptureIntent);

                titleName = context.getString(R.string.image_upload_chooser_title);

                break;

        }

        Intent chooserIntent = null;
        // The last collected intent becomes the chooser's main target and the others are shown as
        // extra entries. With no resolving activity, the result is null.
        if (cameraIntents.size() > 0) {
            chooserIntent = Intent.createChooser(cameraIntents.remove(cameraIntents.size() - 1),
                    titleName);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        }


        mListener =listener;
        return chooserIntent;
    }

    /**
     * Adds one copy of the intent per activity that can handle it, each pinned to that activity's
     * package. The given list is changed and returned.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent newIntent = new Intent(intent);
            newIntent.setPackage(packageName);


            list.add(newIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    public static Uri getMediaUriFromResult(Context context, int resultCode, Intent data) {
        Uri selectedMedia = null;

        if (resultCode == Activity.RESULT_OK) {
            // A result counts as a capture when it has no data Uri or when its Uri ends with the
            // image file suffix. In that case imagePath is returned, which can be null for a video
            // capture made without an output file.
            boolean cameraCapture = data == null || data.getData() == null || data.getData().toString().endsWith(IMAGE_NAME);
            selectedMedia = cameraCapture ? imagePath : data.getData();


            Log.d(TAG, "selectedMedia: " + selectedMedia);
        }

        if (mListener != null) {
            mListener.OnGetMediaFinished(selectedMedia);
        }

        return selectedMedia;

    }

    /**
     * Creates an empty file named with the current time in milliseconds plus the suffix, for
     * example 1700000000000_Video.mp4, in the upload media folder. The FileProvider content Uri
     * goes to the capturing app as EXTRA_OUTPUT, while imagePath keeps the plain file Uri for
     * reading the result.
     */
    private static void setNewMediaFile(FileUtils.MediaType mediaType, Context context, Intent intent) {
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        String postFix = mediaType == FileUtils.MediaType.VIDEO ? VIDEO_NAME : IMAGE_NAME;
        File newFile = new File(Utils.getUploadMediaPath(context), System.currentTimeMillis() + postFix);
        createFile(newFile);

        Uri outputFileUri = FileProvider.getUriForFile(context, "com.evvania.goforregions.kmsapplication", newFile);
        imagePath = Uri.fromFile(newFile);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
    }

    /**
     * An IOException is only printed, so callers still get a Uri even if the file was not created.
     */
    private static void createFile(File file) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}

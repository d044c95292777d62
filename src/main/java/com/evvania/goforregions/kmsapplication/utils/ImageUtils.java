/*
 * Builds blurred bitmaps and KMS thumbnail URLs. blurRenderScript copies the bitmap to ARGB_8888
 * through RGB565toARGB888 and runs the RenderScript blur on it. postShowThumbnail sizes its
 * request from a view's measured size and loads it with Picasso, while the getThumbnailUrl pair
 * sizes it from the screen's pixel dimensions. The methods share no state.
 */
package com.evvania.goforregions.kmsapplication.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evvania.kaltura.kmssdk.KMS;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ImageUtils {

    /**
     * Returns a new bitmap and leaves the input unchanged. If the conversion throws, the original
     * bitmap is blurred as it is.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        try {
            smallBitmap = RGB565toARGB888(smallBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                smallBitmap.getWidth(), smallBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        RenderScript renderScript = RenderScript.create(context);

        Allocation blurInput = Allocation.createFromBitmap(renderScript, smallBitmap);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

        // U8_4 means four bytes per pixel, which is why the input is first copied into ARGB_8888.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius); // radius must be 0 < r <= 25
        blur.forEach(blurOutput);

        blurOutput.copyTo(bitmap);
        // The blurred pixels are already copied into the Java bitmap, so it stays valid after the
        // context is destroyed.
        renderScript.destroy();

        return bitmap;

    }

    /**
     * Copies every pixel, as a packed ARGB int, into a new ARGB_8888 bitmap whatever the source
     * config is. It needs a temporary array of width*height ints.
     */
    private static Bitmap RGB565toARGB888(Bitmap img) throws Exception {
        int numPixels = img.getWidth() * img.getHeight();
        int[] pixels = new int[numPixels];

        //Get the pixels.  Each int is the color values for one pixel.
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

        //Create a Bitmap of the appropriate format.
        Bitmap result = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);

        //Set RGB pixels.
        result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

        return result;
    }


    public static void postShowThumbnail(Context context, ImageView imageView, String entryId) {
        // Posting runs the lambda on the view's message queue, after any layout pass already
        // queued there.
        imageView.post(() -> {

            if (imageView.getMeasuredWidth() == 0 || imageView.getMeasuredHeight() == 0) {
                // Both specs 0 mean UNSPECIFIED with size 0, so the view measures to its own
                // wanted size.
                imageView.measure(0, 0);

            }

            // Asks for two-thirds of the measured size: a 300x150 view requests 200x100.
            String thumbnailUrl = KMS.getThumbnailUrl(entryId,
                    (int) ((imageView.getMeasuredWidth() / 1.5f)),
                    (int) ((imageView.getMeasuredHeight() / 1.5f)),
                    3);
            Picasso.with(context)
                    .load(thumbnailUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imageView);
        });
    }


    public static String getThumbnailUrl(String entryId, boolean landscape, int sizeRatio) {
        return getThumbnailUrl(entryId, landscape, sizeRatio, 1.0f);
    }


    /**
     * The landscape case passes screen width then height, and the portrait case swaps them. Both
     * are scaled by marginRatio: for a 1080x1920 screen with ratio 0.5, landscape gives 540x960
     * and portrait gives 960x540.
     */
    public static String getThumbnailUrl(String entryId, boolean landscape, int sizeRatio, float marginRatio) {
        String finalUrl;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        if (landscape) {
            finalUrl = KMS.getThumbnailUrl(entryId, (int) (marginRatio * metrics.widthPixels), (int) (marginRatio * metrics.heightPixels), sizeRatio);
        } else {
            finalUrl = KMS.getThumbnailUrl(entryId, (int) (marginRatio * metrics.heightPixels), (int) (marginRatio * metrics.widthPixels), sizeRatio);
        }

        return finalUrl;
    }

}

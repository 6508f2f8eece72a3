/*
 * Loads a picked image from a content Uri at reduced size and turns it upright. The Uri is opened
 * three times: once to read the size, once to decode the pixels and once to read EXIF, because
 * each stream is used up and closed. Decoding at a power-of-two sample size keeps both sides at or
 * below 1024 before any rotation copy is made. A null decode becomes an IOException, so callers
 * never receive a null bitmap.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * 첨부 이미지 축소 및 EXIF 방향 보정
 */
public class BitmapHelper {
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    /**
     * 가로, 세로가 1024 이하가 되도록 샘플링해 읽고 EXIF 방향대로 회전한 Bitmap
     */
    public static Bitmap getSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(imageStream, null, options);
        }

        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        Bitmap img;
        try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
            img = BitmapFactory.decodeStream(imageStream, null, options);
        }
        if (img == null) {
            throw new IOException("Cannot decode image: " + selectedImage);
        }

        return rotateImageIfRequired(context, img, selectedImage);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles until both sides fit. For example, 4000x3000 gives 2000x1500 at 2, still too
        // big, and 1000x750 at 4, so the result is 4. Images already within 1024 keep 1.
        while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        int orientation;
        try (InputStream input = context.getContentResolver().openInputStream(selectedImage)) {
            ExifInterface ei = new ExifInterface(input);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        // Only the three plain rotations are handled. Mirrored, missing or other orientations
        // return the bitmap unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // createBitmap can return the same instance. The source is recycled only when a new bitmap
        // replaced it, so the caller never gets a recycled one.
        if (rotatedImg != img) {
            img.recycle();
        }
        return rotatedImg;
    }
}

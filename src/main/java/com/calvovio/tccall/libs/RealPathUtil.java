/*
 * Turns a Uri into a file path. File Uris give their path directly, and document Uris from the
 * external-storage or media providers are mapped. Everything else is looked up through the DATA
 * column of the content resolver. Any case that cannot be resolved ends as null.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * content:// Uri 를 파일 경로로 변환 (롤리팝 미만에서 사용)
 */
public class RealPathUtil {

    /**
     * 파일 경로, 찾지 못하면 null
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) return null;

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;

        // 킷캣 문서 선택기(DocumentsProvider) 의 Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:value", for example "image:42" for the media
            // provider or "primary:DCIM/a.jpg" for external storage.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped. Other volumes, or an id without a colon,
                // return null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For a media type other than image, video or audio, contentUri stays the document
                // Uri itself and is still queried with the _ID filter.
                selection = MediaStore.MediaColumns._ID + "=?";
                selectionArgs = new String[]{split[1]};
            }
        }

        String[] projection = {MediaStore.MediaColumns.DATA};
        // Query errors are printed and give null, as does a cursor with no rows.
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Resolves an Android Uri to a MediaStore-style row and reads either its file path, MIME type and
 * id, or its duration. Both public entry points first call getQueryInfo. It rewrites document Uris
 * from the downloads and media providers into a table Uri plus an _id selection, passes other
 * content Uris through unchanged and rejects everything else. The result is then queried through
 * the ContentResolver. Unsupported or unmatched input gives null from getFilePath and 0 from
 * getDuration.
 */
package com.zentafen.library.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.zentafen.library.entity.MediaInfo;

public class FileUtils {

    /**
     * 获取真实路径
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static MediaInfo getFilePath(Context context, Uri uri) {
        MediaInfo mediaInfo = null;
        //先获取uri，selection，selectionArgs
        QueryInfo queryInfo = getQueryInfo(context, uri);
        // A null QueryInfo means the Uri is not a content Uri or is a document Uri that cannot be
        // mapped, so no query is made and null is returned.
        if (queryInfo != null) {
            //再通过三个参数获取文件的真实路径
            mediaInfo = getDataColumn(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        }

        return mediaInfo;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static QueryInfo getQueryInfo(Context context, Uri uri) {
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        //如果是Android4.4以上的版本，并且是Document类型的uri
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isDownloadsDocument(uri)) {//如果是downloads提供的uri
                try {
                    String id = DocumentsContract.getDocumentId(uri);
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (Exception e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {  //如果是media存储设备的uri
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id has the form type:rowId; image:42 gives type image and row
                // id 42.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                // The Images _ID constant is the shared _id column, so the same selection works on
                // the video and audio tables. For image:42 the query becomes _id=? with argument
                // 42 on the external images table.
                selection = MediaStore.Images.Media._ID + "=?";
                selectionArgs = new String[]{split[1]};
            } else {
                return null;
            }
            //如果是content类型的uri，直接使用原uri查询
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
        } else {
            // Any other scheme, such as file, gets no QueryInfo.
            return null;
        }
        // For a plain content Uri, selection and selectionArgs stay null, so the later query reads
        // that Uri with no filter.
        return new QueryInfo(uri, selection, selectionArgs);
    }

    /**
     * Carries the three query arguments from getQueryInfo to the query helpers; a fresh instance
     * is built for each call.
     */
    static class QueryInfo {
        private Uri uri;
        private String selection;
        private String[] selectionArgs;

        public QueryInfo(Uri uri, String selection, String[] selectionArgs) {
            this.uri = uri;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getSelection() {
            return selection;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
        }
    }

    /**
     * @param uri The Uri to check.检查Uri
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.检查Uri
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * 获取文件的真实路径
     */
    private static MediaInfo getDataColumn(Context context, Uri uri, String selection,
                                           String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String mType = MediaStore.Images.Media.MIME_TYPE;
        final String id = MediaStore.Images.Media._ID;
        final String[] projection = {
                column, mType, id
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Only the first row is read; any further matches are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // and the catch below turns that into a null result.
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int typeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                // The finally block still closes the cursor after this return.
                return new MediaInfo(cursor.getString(index), cursor.getString(typeIndex), cursor.getLong(idIndex));
            }
        } catch (IllegalArgumentException ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is reached for a null cursor, an empty result or a missing column. Exception types
        // other than IllegalArgumentException are not caught and propagate to the caller.
        return null;
    }

    /**
     * 获取媒体文件的时长
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static int getDuration(Context context, Uri uri) {
        // Stays 0 when getQueryInfo rejects the Uri, so callers cannot tell an unsupported Uri
        // from an item whose stored duration is 0.
        int duration = 0;
        //先获取uri，selection，selectionArgs
        QueryInfo queryInfo = getQueryInfo(context, uri);
        if (queryInfo != null) {
            //再通过三个参数获取时长
            duration = getDataDuration(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        }

        return duration;
    }

    /**
     * 查询媒体文件的时长
     */
    private static int getDataDuration(Context context, Uri uri, String selection,
                                           String[] selectionArgs) {
        Cursor cursor = null;
        final String duration = MediaStore.Video.Media.DURATION;
        final String[] projection = {
                duration
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                // The duration is read as an int from the first row only.
                return cursor.getInt(index);
            }
        } catch (IllegalArgumentException ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is reached for a null cursor, no rows or a missing DURATION column. It is the same
        // value getDuration returns for an unsupported Uri.
        return 0;
    }

}

package com.cysatra.cockpit.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelpers {

    /**
     * Copies a picked content Uri into the cache directory under its display name (only the last
     * path segment of it is kept) and returns the copy, or null when the copy fails.
     */
    public static File createFile(Uri uri, Context context) {
        // This is the fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column.
            if (nameIndex >= 0 && cursor.moveToFirst()) {
                name = cursor.getString(nameIndex);
            }
            cursor.close();
        }

        // getName drops any directory part, so "a/b/photo.jpg" becomes "photo.jpg" and the copy
        // stays directly in the cache directory. A later pick with the same name overwrites it.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 only at end of stream, and a short read writes just bytesRead bytes.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}

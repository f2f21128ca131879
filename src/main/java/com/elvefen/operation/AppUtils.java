/*
 * Looks up resource ids by name in the app's own package and writes or reads whole text files. The
 * one-argument lookups use the context stored by OpSDK.init, so that call must come first.
 * PushMessage uses writeFile and readFile to keep the push list in a single file, and every write
 * replaces that file.
 */
package com.elvefen.operation;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class AppUtils {
    /**
     * getIdentifier returns 0 when no resource of that name and type exists, and the other lookups
     * below behave the same way.
     */
    public static int getAttrId(String name) {
        return OpSDK.mContext.getResources().getIdentifier(name, "attr", OpSDK.mContext.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getLayoutId(OpSDK.mContext, name);
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getViewId(String name) {
        return getViewId(OpSDK.mContext, name);
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getStringId(String name) {
        return getStringId(OpSDK.mContext, name);
    }

    /**
     * The old file is deleted first, so empty or null content leaves no file at all, and readFile
     * then returns an empty string; write errors are only logged.
     */
    public static void writeFile(String content, String filePath) {
        File file = new File(filePath);

        file.delete();

        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            // createNewFile returns false if the file still exists, for example when the delete
            // above failed, and in that case nothing is written.
            if (file.createNewFile()) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(content.getBytes());
                out.close();
            }
        } catch (FileNotFoundException e) {
            OpLog.logDebug("Utils", e.getLocalizedMessage());
        } catch (IOException e) {
            OpLog.logDebug("Utils", e.getLocalizedMessage());
        }
    }

    /**
     * Sizes the buffer from file.length() and decodes it as UTF-8. It returns an empty string when
     * the path is not a regular file or when opening or reading throws.
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return "";
        }

        String content = "";
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int size = (int) file.length();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            inputStream.close();
            content = EncodingUtils.getString(buffer, "utf-8");
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return content;
    }
}

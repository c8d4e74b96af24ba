/*
 * Stand-in for the PictureSelector library (its served versions are AndroidX with another API). It
 * hands picking on to Android's own picker (ACTION_GET_CONTENT) and reads its result back:
 * file:// items by their path, content:// items copied to a cache folder (see PictureFileUtils).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context sContext;
    final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /**
     * The library reads its result from a list in the intent's extras; this stub reads the
     * picker's ClipData or data Uri instead, and leaves out any item it cannot read after printing
     * its stack trace.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                result.add(toLocalMedia(uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static LocalMedia toLocalMedia(Uri uri) throws Exception {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
            return new LocalMedia(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        }
        ContentResolver resolver = sContext.getContentResolver();
        String mimeType = resolver.getType(uri);
        File dir = PictureFileUtils.getCacheDir(sContext);
        dir.mkdirs();
        File copy = new File(dir, System.nanoTime() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return new LocalMedia(copy.getPath(), mimeType);
    }
}

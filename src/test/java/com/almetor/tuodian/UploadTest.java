/*
 * Robolectric tests of the album entries of WebActivity through to the page callback, with uploads
 * sent to a local HTTP server from UploadServer that keeps each upload in a temporary folder under
 * its key. The helpers build the inputs: solid-colour JPEGs, a video whose metadata and frame are
 * registered with the shadow retriever, and album picks delivered with receiveResult. pageResult
 * decodes what the page was given and keys lists what the server kept, so each test can compare
 * both.
 */
package com.almetor.tuodian;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.almetor.tuodian.dialog.UploadFileDialog;
import com.almetor.tuodian.file.UploadFile;
import com.qiniu.android.collect.Config;
import com.qiniu.util.UrlSafeBase64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import stub.qiniu.UploadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album pick, watermark and upload to the Qiniu stand-in server, results to the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * Static, so server() can stop the previous test's server before starting another.
     */
    private static HttpServer sServer;

    /** A new Qiniu stand-in server, reached through the JVM's proxy settings; returns its folder. */
    static File server() throws IOException {
        // Stopping the previous server keeps at most one running across tests.
        if (sServer != null) {
            sServer.stop(0);
        }
        File folder = Files.createTempDirectory("qiniu").toFile();
        // Port 0 takes any free port; the JVM-wide proxy properties below then send plain HTTP to
        // it.
        sServer = UploadServer.start(0, folder);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
        Config.isUpload = false;
        return folder;
    }

    static File jpeg(File dir, String name, int color) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // 320x240 in one colour, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A 64 KB video file whose metadata and middle frame the host's media retriever knows. */
    static void video(File file) throws IOException {
        file.getParentFile().mkdirs();
        // 64 KB of content for upload and byte comparison; what the retriever reports comes from
        // the values registered below for this path.
        Files.write(file.toPath(), Arrays.copyOf(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 64 * 1024));
        String path = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // 8000 ms, which CameraTest reads back as 0:08.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // The frame sits at 4 000 000 µs, which is 4 s into the 8 s clip.
        ShadowMediaMetadataRetriever.addFrame(path, 4000 * 1000, frame);
    }

    /** Waits for the page's imageUrlCallBack and returns the list it was given. */
    static JSONArray pageResult(final WebActivity web) throws Exception {
        WebActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(web.mWebView).getLastEvaluatedJavascript();
                return js != null && js.startsWith("imageUrlCallBack(");
            }
        });
        String js = shadowOf(web.mWebView).getLastEvaluatedJavascript();
        // Drops imageUrlCallBack( and the closing parenthesis; the tokener reads the quoted
        // literal back into JSON text, undoing the two encodings the page callback applies.
        String json = (String) new JSONTokener(js.substring("imageUrlCallBack(".length(), js.length() - 1)).nextValue();
        return new JSONArray(json);
    }

    static List<String> keys(File folder) {
        // Sorted so the order of the stored keys does not depend on the file system.
        List<String> keys = new ArrayList<>(Arrays.asList(folder.list()));
        java.util.Collections.sort(keys);
        return keys;
    }

    private static ShadowActivity.IntentForResult openAlbum(WebActivity web, String type, String entry) {
        WebActivityTest.bridge(web).openSelector(type);
        // Idling shows the selector sheet before its entry is clicked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        WebActivityTest.clickSheetItem(entry);
        return shadowOf(web).getNextStartedActivityForResult();
    }

    /** FileProvider keeps its roots for the process; the host gives each test new folders. */
    static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Before
    public void setUp() {
        forgetFileProviderRoots();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    @Test
    public void albumPicksReachTheServerWatermarkedAndThePageGetsTheirKeys() throws Exception {
        File folder = server();
        WebActivity web = WebActivityTest.start(null);
        ShadowActivity.IntentForResult picker = openAlbum(web, "0", "选取相册（照片+视频）");
        // Type 0 with 选取相册（照片+视频） starts a multi-select GET_CONTENT picker under request code 188.
        assertEquals(188, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        File album = web.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File red = jpeg(album, "red.jpg", Color.RED);
        byte[] redBytes = Files.readAllBytes(red.toPath());
        File blue = jpeg(album, "blue.jpg", Color.BLUE);
        File mp4 = new File(album, "clip.mp4");
        video(mp4);
        Intent result = new Intent();
        // The red photo comes as a FileProvider content URI and the blue one and the clip as file
        // URIs, so both kinds of pick are covered.
        ClipData clip = ClipData.newRawUri("", FileProvider.getUriForFile(web, "com.almetor.tuodian.fileprovider", red));
        clip.addItem(new ClipData.Item(Uri.fromFile(blue)));
        clip.addItem(new ClipData.Item(Uri.fromFile(mp4)));
        result.setClipData(clip);
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, result);

        JSONArray page = pageResult(web);
        assertEquals(3, page.length());
        List<String> keys = keys(folder);
        // Three picks give four stored files, since the video also uploads its cover; both of the
        // video's files carry its index 2 as a 2key prefix.
        assertEquals(4, keys.size());
        assertTrue(keys.get(2).startsWith("2key") && keys.get(3).startsWith("2key"));
        JSONObject videoItem = page.getJSONObject(2);
        assertTrue(videoItem.getString("url").startsWith("2key") && videoItem.getString("url").endsWith(".mp4"));
        assertTrue(videoItem.getString("coverKey").startsWith("2key") && videoItem.getString("coverKey").endsWith(".jpg"));
        // Photos have an empty coverKey.
        assertEquals("", page.getJSONObject(0).getString("coverKey"));

        // photos and the cover carry the watermark; the picked file itself stays as it was
        assertArrayEquals(redBytes, Files.readAllBytes(red.toPath()));
        Bitmap uploaded = BitmapFactory.decodeFile(new File(folder, page.getJSONObject(0).getString("url")).getPath());
        assertEquals(320, uploaded.getWidth());
        boolean marked = false;
        for (int x = 0; x < 160; x++) {
            for (int y = 200; y < 240; y++) {
                // The source is pure red, so a pixel with green above 200 can only be white text;
                // the scan covers the left half of the bottom 40 rows, where text of size 12
                // lands.
                marked |= Color.red(uploaded.getPixel(x, y)) > 200 && Color.green(uploaded.getPixel(x, y)) > 200;
            }
        }
        assertTrue("white watermark text at the bottom left", marked);
        // The video goes up byte for byte; its watermark is asked for in the upload token instead.
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), Files.readAllBytes(new File(folder, videoItem.getString("url")).toPath()));
        assertNotEquals(0, new File(folder, videoItem.getString("coverKey")).length());
        // the video's token asks Qiniu to watermark it and save the result under its key
        String ops = new JSONObject(new String(Base64.getUrlDecoder().decode(UploadFile.getUpToken("v.mp4", "水印").split(":")[2]), "UTF-8"))
                .getString("persistentOps");
        assertTrue(ops, ops.startsWith("avthumb/mp4/wmText/" + UrlSafeBase64.encodeToString("水印") + "/"));
        assertTrue(ops, ops.endsWith("|saveas/" + UrlSafeBase64.encodeToString("resource:v.mp4")));

        UploadFileDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The last UploadFileDialog shown is the one for this upload.
            if (shown instanceof UploadFileDialog)
                dialog = (UploadFileDialog) shown;
        }
        assertFalse(dialog.isShowing());
        // After the fourth file the label reads 4/4 at 100% and the dialog is closed.
        assertEquals("正在上传 4/4  100%", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
        // The picture_selector cache folder is left empty after the upload.
        assertEquals(0, new File(web.getCacheDir(), "picture_selector").list().length);
    }

    @Test
    public void avatarUploadsThePictureWithoutWatermark() throws Exception {
        File folder = server();
        WebActivity web = WebActivityTest.start(null);
        ShadowActivity.IntentForResult picker = openAlbum(web, "5", "相册");
        // Type 5 with 相册 asks for a single image.
        assertEquals("image/*", picker.intent.getType());
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        File face = jpeg(web.getExternalFilesDir(null), "face.jpg", Color.GRAY);
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));

        JSONArray page = pageResult(web);
        assertEquals(1, page.length());
        // Identical bytes show the avatar goes up without a watermark.
        assertArrayEquals(Files.readAllBytes(face.toPath()),
                Files.readAllBytes(new File(folder, page.getJSONObject(0).getString("url")).toPath()));
    }

    @Test
    public void uploadWithTheServerUnreachableToastsTheNetworkMessage() throws Exception {
        server();
        // Stopping the server right after server() leaves nothing listening on the proxy port, so
        // the upload cannot connect.
        sServer.stop(0);
        WebActivity web = WebActivityTest.start(null);
        ShadowActivity.IntentForResult picker = openAlbum(web, "0", "选取相册（照片+视频）");
        File photo = jpeg(web.getExternalFilesDir(null), "p.jpg", Color.RED);
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        WebActivityTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络已断开，请连接网络！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failure also closes the upload dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

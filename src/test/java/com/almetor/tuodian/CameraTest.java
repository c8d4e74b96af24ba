/*
 * Robolectric tests that drive CameraActivity with its pager and grid previews, the WebActivity
 * entry that opens it, and the upload of its result. Robolectric only records started activities,
 * so each test builds the next activity from the recorded intent and hands results back with
 * receiveResult. The camera app is played by capture, which writes a file at the requested output
 * URI before answering OK. The static Constant values are set per test through camera, and
 * FileProvider roots are cleared before each test.
 */
package com.almetor.tuodian;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.almetor.tuodian.camera.CameraActivity;
import com.cjt2325.cameralibrary.MediaInfo;
import com.cjt2325.cameralibrary.NineImagePreviewActivity;
import com.cjt2325.cameralibrary.PhotoPreviewActivity;
import com.cjt2325.cameralibrary.ThumbView;
import com.cjt2325.cameralibrary.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action sheet's camera entry, the camera screen and its two preview screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Before
    public void setUp() {
        // Each test gets new folders, so FileProvider roots cached by an earlier test would point
        // at old paths.
        UploadTest.forgetFileProviderRoots();
    }

    private static CameraActivity camera(int cameraOpt, int maxCount) {
        // Constant is static and read in onCreate, so it must be set before the activity is built;
        // the values stay set for later tests.
        Constant.cameraOpt = cameraOpt;
        Constant.maxCount = maxCount;
        return Robolectric.buildActivity(CameraActivity.class).setup().get();
    }

    /** Plays the device's camera app: it writes the capture to EXTRA_OUTPUT and answers OK. */
    private static void capture(CameraActivity cam, int button) throws Exception {
        cam.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cam).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider URI ends in the file name, so the file is rebuilt under the same
        // external Pictures folder that CameraActivity writes to.
        File file = new File(cam.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(started.intent.getAction())) {
            // Videos get a file whose metadata the shadow retriever knows, so the cover and the
            // 8000 ms duration can be read.
            UploadTest.video(file);
        } else {
            // Photos are written as a 64x48 JPEG through the content URI, as a camera app would.
            try (OutputStream out = cam.getContentResolver().openOutputStream(output)) {
                Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Null data is enough, since CameraActivity reads its own mOutFile rather than the result
        // intent.
        shadowOf(cam).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    private static String count(CameraActivity cam) {
        // The thumbnail view's second child shows the count as items over maxCount, such as 3/9.
        return ((TextView) ((ThumbView) cam.findViewById(R.id.thumb_view)).getChildAt(1)).getText().toString();
    }

    @Test
    public void cameraEntryOpensTheCameraScreenOnceAllowedAndTheSettingsDialogWhenRefused() {
        // With only these granted, the camera entry asks for the three permissions that are
        // granted further down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WebActivity web = WebActivityTest.start(null);
        WebActivityTest.bridge(web).openSelector("3");
        ShadowLooper.idleMainLooper();
        WebActivityTest.clickSheetItem("拍摄（照片+视频）");
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Denying all three brings up the dialog whose positive button opens the app-details
        // settings screen.
        web.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请开启拍照、录音和存储权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Once the camera permissions are held, type 1 with 拍摄（仅照片） starts CameraActivity directly
        // and sets cameraOpt to 2, so only the photo button shows.
        WebActivityTest.bridge(web).openSelector("1");
        ShadowLooper.idleMainLooper();
        WebActivityTest.clickSheetItem("拍摄（仅照片）");
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(BaseActivity.TAKE_PICTURE_REQUEST_CODE, started.requestCode);
        assertEquals(2, Constant.cameraOpt);
    }

    @Test
    public void capturedPhotosAndVideoGoThroughThePreviewsToTheUpload() throws Exception {
        File folder = UploadTest.server();
        CameraActivity cam = camera(1, 9);
        capture(cam, R.id.btn_photo);
        capture(cam, R.id.btn_photo);
        capture(cam, R.id.btn_video);
        // Two photos and a video against a limit of 9.
        assertEquals("3/9", count(cam));

        // the pager opens at the newest item; swipe to the first photo and delete it
        cam.findViewById(R.id.thumb_view).performClick();
        Intent pagerIntent = shadowOf(cam).getNextStartedActivityForResult().intent;
        PhotoPreviewActivity pager = Robolectric.buildActivity(PhotoPreviewActivity.class, pagerIntent).setup().get();
        TextView label = (TextView) pager.findViewById(R.id.txt_curr_position);
        assertEquals("3/3", label.getText().toString());
        ((android.support.v4.view.ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertEquals("1/3", label.getText().toString());
        pager.findViewById(R.id.tv_delete).performClick();
        // Deleting in the pager shortens its own label to 1/2 and the camera's count to 2/9 with
        // no result delivered, so the camera learns of it while the pager stays open.
        assertEquals("1/2", label.getText().toString());
        assertEquals("2/9", count(cam));

        // the grid without a delete leaves the list as it is
        cam.findViewById(R.id.thumb_view).performLongClick();
        Intent gridIntent = shadowOf(cam).getNextStartedActivityForResult().intent;
        NineImagePreviewActivity grid = Robolectric.buildActivity(NineImagePreviewActivity.class, gridIntent).setup().get();
        grid.findViewById(R.id.iv_back).performClick();
        shadowOf(cam).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals("2/9", count(cam));

        cam.findViewById(R.id.tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        List<MediaInfo> files = shadowOf(cam).getResultIntent().getParcelableArrayListExtra(CameraActivity.EXTRA_FILES);
        // Item 1 is the video: type 2, with its 8000 ms metadata shown as 0:08.
        assertEquals(2, files.get(1).getType());
        assertEquals("0:08", files.get(1).getDuration());

        WebActivity web = WebActivityTest.start(null);
        Intent cameraIntent = new Intent(web, CameraActivity.class);
        web.startActivityForResult(cameraIntent, BaseActivity.TAKE_PICTURE_REQUEST_CODE);
        // The camera's result is delivered to WebActivity under TAKE_PICTURE_REQUEST_CODE, which
        // uploads the two items and then calls the page.
        shadowOf(web).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
        assertEquals(2, UploadTest.pageResult(web).length());
        List<String> keys = UploadTest.keys(folder);
        // the photo untagged; the video and its cover both tagged with the video's index
        assertTrue(keys.toString(), keys.toString().matches("\\[\\d+\\.jpg, (1key\\d+\\.mp4, 1key\\d+\\.jpg|1key\\d+\\.jpg, 1key\\d+\\.mp4)]"));
    }

    @Test
    public void gridDeletesTheCheckedItemsAndHandsTheRestBack() throws Exception {
        CameraActivity cam = camera(2, 9);
        capture(cam, R.id.btn_photo);
        capture(cam, R.id.btn_photo);
        capture(cam, R.id.btn_photo);
        cam.findViewById(R.id.thumb_view).performLongClick();
        Intent gridIntent = shadowOf(cam).getNextStartedActivityForResult().intent;
        NineImagePreviewActivity grid = Robolectric.buildActivity(NineImagePreviewActivity.class, gridIntent).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.gridview);
        // Idling lets the GridView lay out its children before they are clicked.
        ShadowLooper.idleMainLooper();
        gridView.getChildAt(0).performClick();
        gridView.getChildAt(2).performClick();
        TextView delete = (TextView) grid.findViewById(R.id.tv_delete);
        // Checking items 0 and 2 sets the delete label to 删除(2).
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        ArrayList<MediaInfo> rest = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(1, rest.size());
        // The one remaining item replaces the camera's list, so the count drops from 3/9 to 1/9.
        shadowOf(cam).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        assertEquals("1/9", count(cam));
    }

    @Test
    public void pagerPlaysTheVideoAndClosesWhenTheLastItemIsDeleted() throws Exception {
        CameraActivity cam = camera(3, 9);
        capture(cam, R.id.btn_video);
        cam.findViewById(R.id.thumb_view).performClick();
        PhotoPreviewActivity pager = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(cam).getNextStartedActivityForResult().intent).setup().get();
        View page = ((android.view.ViewGroup) pager.findViewById(R.id.view_pager)).getChildAt(0);
        // The video view stays hidden until the play button is tapped.
        assertEquals(View.GONE, page.findViewById(R.id.video_preview).getVisibility());
        page.findViewById(R.id.img_play_video).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_preview).getVisibility());
        pager.findViewById(R.id.tv_delete).performClick();
        // Deleting the only item closes the pager and empties the camera's list.
        assertTrue(pager.isFinishing());
        assertEquals("0/9", count(cam));
    }

    @Test
    public void cameraOptionShowsTheButtonsAndMaxCountStopsCapture() throws Exception {
        // Option 2 with a limit of 1: the photo button only, and a second tap is refused.
        CameraActivity photoOnly = camera(2, 1);
        assertEquals(View.VISIBLE, photoOnly.findViewById(R.id.btn_photo).getVisibility());
        assertEquals(View.GONE, photoOnly.findViewById(R.id.btn_video).getVisibility());
        capture(photoOnly, R.id.btn_photo);
        photoOnly.findViewById(R.id.btn_photo).performClick();
        assertNull(shadowOf(photoOnly).getNextStartedActivityForResult());
        assertEquals("最多只能拍摄1个", ShadowToast.getTextOfLatestToast());

        // Option 3 hides the photo button and keeps the video one.
        CameraActivity videoOnly = camera(3, 9);
        assertEquals(View.GONE, videoOnly.findViewById(R.id.btn_photo).getVisibility());
        assertEquals(View.VISIBLE, videoOnly.findViewById(R.id.btn_video).getVisibility());
    }
}

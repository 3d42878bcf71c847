package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.activity.ShareActivity;
import com.lanlatra.him.camera.CameraView;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.fragment.ShareFragment;
import com.lanlatra.him.fragment.ShareFragmentPicture;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/** Camera, gallery crop, photo editing and posting events (text or picture, mark, activity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostTest.JpegCamera.class)
public class PostTest {

    /** Robolectric's camera hands the JPEG callback an empty array; this one hands a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The JPEG callback is called synchronously inside takePicture with a 40x30 image; the
         * shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(40, 30), null);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.device();
        // The static preview would otherwise point at the previous test's view. Clearing it lets
        // opened() get the preview of this test's pager.
        ShareFragment.mCameraView = null;
        // Only a back camera with id 0 exists unless a test adds more, as
        // reverseSwitchesToFrontCamera adds a front one.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void photographWithFlashOpensEditor() throws Exception {
        // from the middle of the camera's preview sizes up, none is near 4:3
        ShadowCamera.ShadowParameters sizes = shadowOf(Camera.open(0).getParameters());
        // The preview sizes are replaced with exactly these two on the shadow before the pager
        // opens the camera.
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(640, 480);
        sizes.addSupportedPreviewSize(1280, 720);
        PagerActivity pager = pager("13500000001");
        CameraView preview = opened();
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());
        pager.findViewById(R.id.share_flash).performClick();
        // One click turns the flash mode on and swaps the button's icon to ic_flash_on.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, preview.getCamera().getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(((ImageView) pager.findViewById(R.id.share_flash))
                .getDrawable()).getCreatedFromResId());

        pager.findViewById(R.id.share_photograph).performClick();
        // The looper runs so the picture editor fragment is in place before it is read.
        Host.run(100);
        PhotoView photo = editor(pager).getView().findViewById(R.id.share_picture_photo);
        // the 40x30 shot, turned upright and cut square
        assertEquals(30, photo.getDrawable().getIntrinsicWidth());
        assertEquals(30, photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void galleryPhotoCroppedEditedAndPosted() throws Exception {
        PagerActivity pager = pager("13500000002");
        // The fix is set before sending so that the post carries a location.
        Host.fix();
        pager.findViewById(R.id.share_picture).performClick();
        ShadowActivity screen = shadowOf(pager);
        // The pager asks for a pick with startActivityForResult; receiveResult hands the file back
        // to the pager as the picker would.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = write(new File(pager.getCacheDir(), "picked.jpg"), jpeg(64, 48));
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked image then goes to the crop screen. The test plays that screen by writing a
        // 48x48 square to the output URI it was given.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // the crop screen writes the square it cut where it was told, then answers OK
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()), jpeg(48, 48));
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        Host.run(100);

        View editor = editor(pager).getView();
        PhotoView photo = editor.findViewById(R.id.share_picture_photo);
        assertEquals(48, photo.getDrawable().getIntrinsicWidth());
        editor.findViewById(R.id.share_picture_sticker).performClick();
        // The sticker button moves the tags pager to its second page, index 1.
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.share_picture_tags)).getCurrentItem());
        // The rotate button must change the photo's display matrix, compared through its 9 values.
        float[] before = values(photo.getDisplayMatrix());
        editor.findViewById(R.id.share_picture_rotate).performClick();
        assertFalse(Arrays.equals(before, values(photo.getDisplayMatrix())));

        editor.findViewById(R.id.share_picture_next).performClick();
        Host.run(100);
        Activity share = Host.next();
        // The editor's next button starts ShareActivity, whose photo_path extra names a JPEG file.
        assertTrue(share instanceof ShareActivity);
        assertNotNull(((ImageView) share.findViewById(R.id.share_photo)).getDrawable());
        assertJpeg(Files.readAllBytes(Paths.get(share.getIntent().getStringExtra("photo_path"))));

        share.findViewById(R.id.share_send).performClick();
        assertTrue(Host.await(share::isFinishing));
        assertEquals(share.getString(R.string.send_event_success), Host.toast());
        // The server's newest event must be the picture post, and its original image URL must
        // serve a JPEG.
        JSONObject event = latest();
        assertEquals("PICTURE", event.getString("eventType"));
        try (InputStream image = new URL(event.getString("imageOriginUrl")).openStream()) {
            assertJpeg(image.readAllBytes());
        }
    }

    @Test
    public void textPostWithMarkJoinsActivity() throws Exception {
        Host.fix();
        PagerActivity pager = pager("13500000003");
        // The feed load sets GlobalConstant.mActivity, which the composer needs before it can
        // offer to join an activity.
        Host.run(1000);
        assertTrue(Host.await(() -> GlobalConstant.mActivity != null));
        pager.findViewById(R.id.share_text).performClick();
        Activity share = Host.next();
        // 125 characters typed: the post is cut at 120
        String text = "walk 13500000003 " + "x".repeat(108);
        ((EditText) share.findViewById(R.id.share_content)).setText(text);
        assertEquals("0", ((TextView) share.findViewById(R.id.share_edit_limit)).getText().toString());

        share.findViewById(R.id.share_mark).performClick();
        Host.run(100);
        ListView marks = share.findViewById(R.id.mark_list_view);
        // The marks list arrives from the server, so the test waits for more than 5 rows and then
        // clicks the one titled "Books".
        assertTrue(Host.await(() -> marks.getChildCount() > 5));
        for (int i = 0; i < marks.getChildCount(); i++) {
            TextView mark = marks.getChildAt(i).findViewById(R.id.item_mark_content);
            if (mark.getText().toString().equals("Books")) {
                mark.performClick();
            }
        }
        Host.run(100);
        assertEquals("Books", ((TextView) share.findViewById(R.id.share_mark)).getText().toString());
        // With this toggled on, the sent event's activity_id equals the id of
        // GlobalConstant.mActivity.
        share.findViewById(R.id.share_activity_add).performClick();

        share.findViewById(R.id.share_send).performClick();
        assertTrue(Host.await(share::isFinishing));
        assertEquals(share.getString(R.string.send_event_success), Host.toast());
        JSONObject event = latest();
        assertEquals("TEXT", event.getString("eventType"));
        assertEquals(text.substring(0, 120), event.getString("content"));
        assertEquals("Books", event.getJSONArray("marks").getJSONObject(0).getString("title"));
        assertEquals((long) GlobalConstant.mActivity.getId(), event.getLong("activity_id"));
    }

    @Test
    public void sendFailsInActivityThenLeavingItPostsOutside() throws Exception {
        Host.fix();
        PagerActivity pager = pager("13100000006");
        assertTrue(Host.await(() -> GlobalConstant.mActivity != null));
        pager.findViewById(R.id.share_text).performClick();
        Activity share = Host.next();
        ((EditText) share.findViewById(R.id.share_content)).setText("walk or not");
        share.findViewById(R.id.share_activity_add).performClick();
        URLConstant.server += "/down"; // the first send fails
        share.findViewById(R.id.share_send).performClick();
        // The sending dialog is captured right after the click. Waiting for it to close means the
        // failed reply has been handled and the composer stays open.
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(Host.await(() -> !sending.isShowing()));
        assertFalse(share.isFinishing());
        // backend() restores the server URL for the second send.
        Host.backend();
        // A second click toggles joining off, so the event is stored with a null activity_id.
        share.findViewById(R.id.share_activity_add).performClick();
        share.findViewById(R.id.share_send).performClick();
        assertTrue(Host.await(share::isFinishing));
        assertTrue(latest().isNull("activity_id"));
    }

    @Test
    public void emptyPostOrNoFixIsNotSent() throws Exception {
        PagerActivity pager = pager("13500000004");
        pager.findViewById(R.id.share_text).performClick();
        Activity share = Host.next();
        // no feed has loaded a current activity, so there is nothing to join
        assertEquals(View.GONE, share.findViewById(R.id.share_activity_add).getVisibility());
        // With empty content, the toast appears synchronously and no request is made.
        share.findViewById(R.id.share_send).performClick();
        assertEquals(share.getString(R.string.empty_content), Host.toast());

        ((EditText) share.findViewById(R.id.share_content)).setText("no fix");
        // device() cleared the location properties, so this send fails for lack of a fix and the
        // composer stays open.
        share.findViewById(R.id.share_send).performClick();
        Host.run(100);
        assertEquals(share.getString(R.string.send_error_location), Host.toast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void reverseSwitchesToFrontCamera() throws Exception {
        PagerActivity pager = pager("13100000001");
        CameraView preview = opened();
        Camera back = preview.getCamera();
        pager.findViewById(R.id.share_reverse).performClick(); // no front camera: the back one stays
        // The real sleep gives a camera switch, if one started, time to finish before release is
        // checked.
        Thread.sleep(300);
        assertFalse(shadowOf(back).isReleased());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Once a front camera with id 1 exists, reverse opens it and releases the back one.
        ShadowCamera.addCameraInfo(1, front);
        pager.findViewById(R.id.share_reverse).performClick();
        assertTrue(Host.await(() -> preview.getCamera() != null && preview.getCamera() != back));
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void tapFocusesThenCirclesTurnGreenAndHide() throws Exception {
        pager("13100000002");
        CameraView preview = opened();
        long now = SystemClock.uptimeMillis();
        // The touch lands at the horizontal middle and a quarter of the way down.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                preview.getWidth() / 2f, preview.getHeight() / 4f, 0));
        ShadowCamera camera = shadowOf(preview.getCamera());
        assertTrue(camera.hasRequestedAutoFocus());
        // the camera's area is what its sensor sees, turned back from the upright preview
        assertEquals(new Rect(-650, -150, -350, 150),
                preview.getCamera().getParameters().getFocusAreas().get(0).rect);
        Thread.sleep(400); // the circles shrink, then flash until the camera answers
        camera.invokeAutoFocusCallback(true, preview.getCamera());
        // After the focus callback reports success, a short real wait lets the circles update
        // before the view is drawn.
        Thread.sleep(200);
        ShadowCanvas drawn = drawn(preview); // two circles around the touch
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        // The second circle is centered on the touch's y coordinate and painted green for a
        // successful focus.
        assertEquals(preview.getHeight() / 4, drawn.getDrawnCircle(1).centerY, 0);
        assertEquals(Color.GREEN, drawn.getDrawnCircle(1).paint.getColor());
        // After a second of looper time the circles are gone from the next drawing.
        Host.run(1000);
        assertFalse(drawn(preview).hasDrawnCircle());
    }

    @Test
    public void badCameraDialogClosesAndReopensPreview() throws Exception {
        PagerActivity pager = pager("13100000003");
        ViewGroup window = pager.findViewById(R.id.share_square_window);
        View capture = pager.findViewById(R.id.share_photograph);
        capture.performClick(); // no surface yet, so no camera
        // Button 1 refuses the camera: it stores attach_camera false, creates no preview and
        // leaves the window empty.
        choose(R.id.base_alert_dialog_choice_button1);
        assertFalse(pager.getSharedPreferences("now", Context.MODE_PRIVATE).getBoolean("attach_camera", true));
        assertNull(ShareFragment.mCameraView);
        assertEquals(0, window.getChildCount());

        capture.performClick();
        // Button 2 accepts: it stores attach_camera true and puts a new CameraView in the window,
        // which is also the static one.
        choose(R.id.base_alert_dialog_choice_button2);
        assertTrue(pager.getSharedPreferences("now", Context.MODE_PRIVATE).getBoolean("attach_camera", false));
        assertTrue(window.getChildAt(0) instanceof CameraView);
        assertEquals(window.getChildAt(0), ShareFragment.mCameraView);

        // the page's view is rebuilt: its new window gets a preview of its own
        ShareFragment page = pager.mShareFragment;
        // Detaching and attaching rebuilds the fragment's view, and executePendingTransactions
        // runs this at once instead of waiting for the looper.
        pager.getSupportFragmentManager().beginTransaction().detach(page).attach(page).commit();
        pager.getSupportFragmentManager().executePendingTransactions();
        window = page.getView().findViewById(R.id.share_square_window);
        assertTrue(window.getChildAt(0) instanceof CameraView);
    }

    @Test
    public void verticalDragOnTextTogglesKeyboard() throws Exception {
        Activity share = composer("13100000004");
        View text = share.findViewById(R.id.share_content);
        ShadowInputMethodManager keyboard =
                shadowOf((InputMethodManager) share.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The starting keyboard state is read rather than assumed. Each 40-pixel downward drag
        // must flip it.
        boolean shown = keyboard.isSoftInputVisible();
        drag(text, 40);
        assertEquals(!shown, keyboard.isSoftInputVisible());
        drag(text, 40);
        assertEquals(shown, keyboard.isSoftInputVisible());
    }

    @Test
    public void cancelClosesComposer() throws Exception {
        Activity share = composer("13100000005");
        share.findViewById(R.id.share_x).performClick();
        assertTrue(share.isFinishing());
    }

    /**
     * The token is set by each pager() call and used by latest() to query the feed as that user.
     */
    private static String token;

    /** The camera page with its preview's surface ready and the camera open. */
    private static CameraView opened() throws Exception {
        // Page 0 holds the camera. Robolectric creates no real surface, so the surface callbacks
        // are called by hand with a 480x640 portrait size.
        PagerActivity.mViewPager.setCurrentItem(0);
        CameraView preview = ShareFragment.mCameraView;
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 480, 640);
        // The camera may open only after the looper has run, so the test waits for it before
        // returning.
        assertTrue(Host.await(() -> preview.getCamera() != null));
        Host.run(100);
        return preview;
    }

    private static ShadowCanvas drawn(View view) {
        // The view draws into a bitmap canvas whose shadow records the circles drawn, for the
        // focus assertions.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /**
     * The latest dialog must be showing before the click and closed after it.
     */
    private static void choose(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The text composer, opened from the camera page. */
    private static Activity composer(String phone) throws Exception {
        pager(phone).findViewById(R.id.share_text).performClick();
        return Host.next();
    }

    private static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        // Down at (10,10) and up dy pixels lower 50 ms later, with no move events between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    /** The main screen as a logged-in user opens it; its token is kept for reading the server. */
    private static PagerActivity pager(String phone) throws Exception {
        token = Host.login(phone).getString("token");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        Host.next(); // the chat service it starts marks the user logged in
        return pager;
    }

    /** The newest event the server holds, as the feed shows it. */
    private static JSONObject latest() throws Exception {
        // The query asks for page 1 of the home feed with the same coordinates as fix() and
        // lastRefreshTime 0. Index 0 is taken as the newest event.
        JSONObject feed = new JSONObject(Host.call("/events/listbyhome?token=" + token, "page", "1",
                "longitude", "116.4", "latitude", "39.9", "lastRefreshTime", "0"));
        return feed.getJSONArray("events").getJSONObject(0);
    }

    private static ShareFragmentPicture editor(PagerActivity pager) {
        // Once editing starts, the picture editor occupies fragment_pager; any other fragment
        // there makes the cast fail.
        return (ShareFragmentPicture) pager.getSupportFragmentManager().findFragmentById(R.id.fragment_pager);
    }

    private static void assertJpeg(byte[] data) {
        // The first two bytes are combined big-endian, and masking with 0xFF stops sign extension,
        // so byte -1 counts as 255. A JPEG starts with the marker 0xFFD8.
        assertEquals(0xFFD8, ((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        // getValues fills the 3x3 matrix in row-major order.
        matrix.getValues(v);
        return v;
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid blue image compressed at quality 90 gives real JPEG bytes of the requested size.
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File write(File file, byte[] data) throws Exception {
        // The parent folders are created first, because the crop output may point into a folder
        // that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}

/*
 * Drives ArtActivity under Robolectric from its launcher intent through the photo request, the
 * face check, swipe restyling, saving, ads, the subscription dialog and the back dialog. It
 * asserts on views, toasts, log lines and started intents. setUp resets the static Session fields,
 * ArtActivity.INPUT_SOURCE and the saved portrait before each test, since static values and files
 * outlive any one activity. Helpers build on one another: launchWithPhoto launches and answers the
 * camera with takePhoto, and generate swipes left and then polls in awaitGeneration until the
 * progress view hides.
 */
package com.altarel.aiportrait;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.aiportrait.consts.AppConst;
import com.altarel.aiportrait.consts.Session;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.payment.api.NativeBillingClientManager;
import com.payment.api.OnPurchaseCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArtActivityTest {
    /**
     * Tests expect this photo to be shown 548 wide and 342 high, and its pixels to reappear
     * unchanged in the top-left cell of the saved grid.
     */
    private static final String PHOTO = "src/test/data/messi5.jpg";

    // Android's media provider, which scans the camera's output file when the target SDK is below 30.
    public static class MediaProvider extends ContentProvider {
        /**
         * call turns its string argument into a file Uri under EXTRA_STREAM, and every other
         * operation answers with null, 0 or true without storing anything.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Registered before any launch, so calls that the activity makes to the media store's
        // authority reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Session.SUB_MONTH_ACTIVE = false;
        Session.CATEGORY_ID = -1;
        // With this value launch() asks for a camera photo, as the first test checks;
        // galleryPhotoIsReadFromItsUriAndShrunk sets 256 to get an ACTION_GET_CONTENT request
        // instead.
        ArtActivity.INPUT_SOURCE = 258;
        // Without the saved portrait each launch asks for a photo;
        // cameraPhotoWithFaceIsSavedShownAndReused shows that, once the file exists, a launch
        // starts no request.
        new File(AppConst.DEFAULT_IMAGE_PATH).delete();
    }

    @After
    public void tearDown() {
        // Clears Glide's shared instance so one test's Glide state does not reach the next.
        Glide.tearDown();
    }

    /**
     * The real launcher intent is used, and setup() takes the activity through create, start,
     * resume and visible, so requests made while starting are already queued when this returns.
     */
    private static ArtActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ArtActivity.class, launcher).setup().get();
    }

    // Answers the pending request for a photo with the picture at path, as the camera would.
    private static void takePhoto(ArtActivity activity, String path) throws Exception {
        // The camera intent names CAMERA_TMP_IMAGE_PATH as EXTRA_OUTPUT, so the picture is copied
        // there before the result is delivered; REPLACE_EXISTING lets a later photo overwrite it.
        Files.copy(Paths.get(path), Paths.get(AppConst.CAMERA_TMP_IMAGE_PATH), StandardCopyOption.REPLACE_EXISTING);
        // Answers the request with RESULT_OK and no data intent, as a camera writing to
        // EXTRA_OUTPUT does; getNextStartedActivity also takes that request off the queue, so a
        // later call sees only newer requests.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Runs the main looper's pending tasks so the work the result posts is done before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Gives an activity that already holds the test photo, with the first camera request used up.
     */
    private static ArtActivity launchWithPhoto() throws Exception {
        ArtActivity activity = launch();
        takePhoto(activity, PHOTO);
        return activity;
    }

    /**
     * Down, move and up 10 ms apart along y = 200, from x = 300 to 300 + dx. With dy = 0 the path
     * is horizontal, and 250 px in 20 ms is well past OnSwipeTouchListener's 100 distance and 100
     * velocity bounds; dx = -250 is a left swipe and 250 a right one.
     */
    private static void swipe(ArtActivity activity, float dx) {
        View view = activity.findViewById(R.id.img_output);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300 + dx / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 + dx, 200, 0));
    }

    // Waits until the generation that a swipe started has finished on the main thread.
    private static void awaitGeneration(ArtActivity activity) throws InterruptedException {
        // At most 500 polls of 20 ms, about 10 seconds. The sleep lets time pass for work outside
        // the main looper, and idle() then runs what it has posted; the loop stops as soon as the
        // progress view is hidden.
        for (int i = 0; i < 500 && visible(activity, R.id.progressDialog); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test when the progress view still shows after the last poll.
        assertFalse(visible(activity, R.id.progressDialog));
    }

    /**
     * A left swipe then the wait; with category 0 the first one is expected to load
     * styles/warm/2.png.
     */
    private static void generate(ArtActivity activity) throws InterruptedException {
        swipe(activity, -250);
        awaitGeneration(activity);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Expects the ImageView to hold a BitmapDrawable; any other drawable makes the cast throw
     * ClassCastException.
     */
    private static Bitmap shownBitmap(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Matches a substring in any line logged under tag ArtActivity during the test, so an earlier
     * step's line also counts.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("ArtActivity").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Each line under tag InterstitialAd counts as one shown ad, so the ad test relies on exactly
     * one line per ad.
     */
    private static int adsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /**
     * A plan counts as active when its text view shows the subs_active string.
     */
    private static boolean planActive(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().equals(activity.getString(R.string.subs_active));
    }

    /**
     * Mean of R, G and B over the block at (left, top), from 0 to 255; a stride of width fills the
     * array row by row. A block of one pure red pixel gives 255 / 3 = 85.
     */
    private static float brightness(Bitmap bitmap, int left, int top, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        long sum = 0;
        for (int pixel : pixels) sum += Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
        return sum / (3f * pixels.length);
    }

    /**
     * Besides the camera request and its output file, new Mat() calls OpenCV native code, so it
     * fails unless the library was loaded during launch.
     */
    @Test
    public void launcherStartsArtActivityWhichAsksTheCamera() {
        ArtActivity activity = launch();
        assertTrue(new Mat().empty());
        assertTrue(visible(activity, R.id.img_output));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.fromFile(new File(AppConst.CAMERA_TMP_IMAGE_PATH)), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /**
     * wizardOk hides the wizard only for this launch, while wizardNot also keeps it hidden on the
     * next launch, so that choice has to outlive the activity.
     */
    @Test
    public void wizardShowsUntilDontShowAgain() {
        ArtActivity activity = launch();
        assertTrue(visible(activity, R.id.wizardDialog));
        activity.findViewById(R.id.wizardOk).performClick();
        assertFalse(visible(activity, R.id.wizardDialog));

        activity = launch();
        assertTrue(visible(activity, R.id.wizardDialog));
        activity.findViewById(R.id.wizardNot).performClick();
        assertFalse(visible(activity, R.id.wizardDialog));
        assertFalse(visible(launch(), R.id.wizardDialog));
    }

    /**
     * The portrait is stored at DEFAULT_IMAGE_PATH, and a second launch then starts no photo
     * request and shows the stored picture, checked here by its 342 height.
     */
    @Test
    public void cameraPhotoWithFaceIsSavedShownAndReused() throws Exception {
        ArtActivity activity = launchWithPhoto();
        assertTrue(new File(AppConst.DEFAULT_IMAGE_PATH).exists());
        assertEquals(548, shownBitmap(activity, R.id.img_output).getWidth());

        activity = launch();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(342, shownBitmap(activity, R.id.img_output).getHeight());
    }

    /**
     * The picked Uri serves a 2192 by 1368 PNG, four times 548 by 342, from a registered stream;
     * the activity is expected to store it and show it 548 wide.
     */
    @Test
    public void galleryPhotoIsReadFromItsUriAndShrunk() throws Exception {
        ArtActivity.INPUT_SOURCE = 256;
        ArtActivity activity = launch();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        Bitmap photo = BitmapFactory.decodeFile(PHOTO);
        ByteArrayOutputStream large = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(photo, 4 * 548, 4 * 342, true).compress(Bitmap.CompressFormat.PNG, 100, large);
        Uri uri = Uri.parse("content://media/photo/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(large.toByteArray()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(new File(AppConst.DEFAULT_IMAGE_PATH).exists());
        assertEquals(548, shownBitmap(activity, R.id.img_output).getWidth());
    }

    /**
     * A 400 by 300 bitmap from a zeroed int array is uniform transparent black and has no face.
     * The test expects the toast, no stored portrait and a new camera request, the first having
     * been used up by takePhoto.
     */
    @Test
    public void photoWithoutFaceIsRefusedAndAskedAgain() throws Exception {
        ArtActivity activity = launch();
        File blank = new File(activity.getCacheDir(), "blank.png");
        try (OutputStream out = new FileOutputStream(blank)) {
            Bitmap.createBitmap(new int[400 * 300], 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        takePhoto(activity, blank.getPath());
        assertEquals("Face is not be detected !", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppConst.DEFAULT_IMAGE_PATH).exists());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Before any photo a generation ends in a failure toast. With category 0, "styles/warm,3", the
     * first left swipe is expected to load the last of its three images.
     */
    @Test
    public void swipeRestylesIntoGridAndWrapsAtBothEnds() throws Exception {
        generate(launch());
        assertEquals("Generation failed !", ShadowToast.getTextOfLatestToast());
        ArtActivity activity = launchWithPhoto();
        Session.CATEGORY_ID = 0;
        generate(activity);
        assertTrue(logged("path :styles/warm/2.png"));

        // The saved grid is 1096 by 684, its top-left cell matches the photo at (300, 100), and
        // the bottom-left cell is brighter and the bottom-right darker than the top-right one.
        activity.findViewById(R.id.save).performClick();
        Bitmap grid = BitmapFactory.decodeFile(AppConst.TMP_IMAGE_PATH);
        assertEquals(2 * 548, grid.getWidth());
        assertEquals(2 * 342, grid.getHeight());
        assertEquals(BitmapFactory.decodeFile(PHOTO).getPixel(300, 100), grid.getPixel(300, 100));
        float styled = brightness(grid, 548, 0, 548, 342);
        assertTrue(brightness(grid, 0, 342, 548, 342) > styled);
        assertTrue(brightness(grid, 548, 342, 548, 342) < styled);

        // The second right swipe comes while the first is still running and is only logged as
        // processing; the run ends at warm/0.png rather than 1, so going right from the last image
        // wraps to the first.
        swipe(activity, 250);
        swipe(activity, 250);
        assertTrue(logged("it is processing"));
        awaitGeneration(activity);
        assertTrue(logged("path :styles/warm/0.png"));
    }

    /**
     * One ad line is logged once the photo is in, and the first two generations add one each,
     * giving 3. The third adds none and shows dialog_subs instead, and the fourth adds one again,
     * giving 4.
     */
    @Test
    public void adsAfterFirstTwoGenerationsThenSubscriptionPrompt() throws Exception {
        ArtActivity activity = launchWithPhoto();
        assertEquals(1, adsShown());
        generate(activity);
        generate(activity);
        assertEquals(3, adsShown());
        assertFalse(visible(activity, R.id.dialog_subs));
        generate(activity);
        assertEquals(3, adsShown());
        assertTrue(visible(activity, R.id.dialog_subs));
        generate(activity);
        assertEquals(4, adsShown());
    }

    /**
     * Choosing subs_price3 moves the background highlight from subs_price1 to it. Buying without a
     * completed purchase is expected to give the error toast and leave SUB_MONTH_ACTIVE false.
     * Closing the dialog hides it, with two ad lines logged by the end.
     */
    @Test
    public void subscriptionDialogBuysChosenPlanUnpaidAndCloses() {
        ArtActivity activity = launch();
        activity.findViewById(R.id.subs_price3).performClick();
        assertNull(activity.findViewById(R.id.subs_price1).getBackground());
        assertNotNull(activity.findViewById(R.id.subs_price3).getBackground());
        activity.findViewById(R.id.subs_btn).performClick();
        assertEquals("Payment processed with error!", ShadowToast.getTextOfLatestToast());
        assertFalse(Session.SUB_MONTH_ACTIVE);

        activity.findViewById(R.id.dialog_subs).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.dialog_subs_close).performClick();
        assertFalse(visible(activity, R.id.dialog_subs));
        assertEquals(2, adsShown());
    }

    /**
     * The sub_month1 grant from 40 days ago is expected to leave SUB_MONTH_ACTIVE false and
     * subs_text13 unmarked. The sub_month3 grant from the same time, once the looper runs, sets
     * the flag, marks subs_text33 and switches subs_h2 to subs_h2_pro.
     */
    @Test
    public void grantedPlanIsActiveForItsMonthsAndForgedOneIsNotStored() throws Exception {
        ArtActivity activity = launch();
        long fortyDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40);
        NativeBillingClientManager.grantPurchase("sub_month1", fortyDaysAgo);
        assertFalse(Session.SUB_MONTH_ACTIVE);
        assertFalse(planActive(activity, R.id.subs_text13));

        // Reads the private static callBack field by reflection and calls onPaySuccess directly
        // with a sub_month12 purchase signed "forged"; getLocalIAP is then expected to give -1.
        Field callBack = NativeBillingClientManager.class.getDeclaredField("callBack");
        callBack.setAccessible(true);
        String forged = "{\"productId\":\"sub_month12\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
        ((OnPurchaseCallBack) callBack.get(null)).onPaySuccess(Collections.singletonList(new Purchase(forged, "forged")));
        assertEquals(-1, activity.getLocalIAP("sub_month12"));

        NativeBillingClientManager.grantPurchase("sub_month3", fortyDaysAgo);
        shadowOf(getMainLooper()).idle();
        assertTrue(Session.SUB_MONTH_ACTIVE);
        assertTrue(planActive(activity, R.id.subs_text33));
        assertEquals(activity.getString(R.string.subs_h2_pro), ((TextView) activity.findViewById(R.id.subs_h2)).getText());
    }

    /**
     * Clearing the default shared preferences drops the locally stored grant while the billing
     * side still holds sub_month6. The next launch shows subs_text63 inactive until the main
     * looper has advanced two seconds.
     */
    @Test
    public void purchasesAreRestoredTwoSecondsAfterStart() throws Exception {
        launch();
        NativeBillingClientManager.grantPurchase("sub_month6", System.currentTimeMillis());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();

        ArtActivity activity = launch();
        assertFalse(planActive(activity, R.id.subs_text63));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(planActive(activity, R.id.subs_text63));
    }

    /**
     * Before any generation, save only shows a toast and starts nothing. After one, it starts
     * PublishActivity with PATH_KEY set to TMP_IMAGE_PATH, which then shows the grid 1096 wide.
     */
    @Test
    public void saveNeedsGridThenPublishesIt() throws Exception {
        ArtActivity activity = launchWithPhoto();
        activity.findViewById(R.id.save).performClick();
        assertEquals("Please generate deep fake photo first !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        generate(activity);
        activity.findViewById(R.id.save).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(AppConst.TMP_IMAGE_PATH, publish.getStringExtra("PATH_KEY"));
        PublishActivity published = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        assertEquals(2 * 548, shownBitmap(published, R.id.publish_image).getWidth());
    }

    /**
     * Back opens a dialog that cannot be cancelled. The negative button leaves the activity
     * running and the positive one finishes it; idle() runs what each click posts before
     * isFinishing is read.
     */
    @Test
    public void backAsksYesOrNo() {
        ArtActivity activity = launch();
        activity.findViewById(R.id.back).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

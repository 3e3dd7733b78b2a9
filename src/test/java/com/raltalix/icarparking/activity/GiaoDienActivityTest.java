package com.raltalix.icarparking.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.raltalix.icarparking.HostHelper.plugSensor;
import static com.raltalix.icarparking.HostHelper.sent;
import static com.raltalix.icarparking.HostHelper.waitForPicture;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.raltalix.icarparking.HostHelper;
import com.raltalix.icarparking.R;
import com.raltalix.icarparking.dialog.VitriDialog;
import com.raltalix.icarparking.service.MainService;
import com.raltalix.icarparking.utils.PreferenceUtil;
import com.raltalix.icarparking.utils.SmartUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GiaoDienActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<GiaoDienActivity> controller;
    private GiaoDienActivity activity;

    private void open(boolean overlay, boolean storage) {
        ShadowSettings.setCanDrawOverlays(overlay);
        if (storage) {
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        }
        controller = Robolectric.buildActivity(GiaoDienActivity.class).setup();
        activity = controller.get();
    }

    /** Both permissions granted and the requested service bound, as on a device. */
    private void openWithService() {
        open(true, true);
        HostHelper.bindRequestedService();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int carCount() {
        return this.<LinearLayout>view(R.id.horizontalbar).getChildCount();
    }

    private WindowManager.LayoutParams overlay() {
        return (WindowManager.LayoutParams) MainService.floatyView.getLayoutParams();
    }

    @After
    public void tearDown() {
        HostHelper.reset();
    }

    @Test
    public void firstRunStoresDefaultsAndShowsPreview() throws Exception {
        open(false, false);

        assertEquals(1.2F, PreferenceUtil.getPreferenceFloat(app, "kichthuoc", 0), 0);
        assertEquals(0, PreferenceUtil.getPreference(app, "vitri", -1));
        assertTrue(PreferenceUtil.getPreferenceBoolean(app, "isFirst", false));
        assertTrue(this.<RadioButton>view(R.id.rbVua).isChecked());
        waitForPicture(view(R.id.ivCar));
    }

    private void putCustomPicture() throws Exception {
        File file = SmartUtils.getFile();
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("car_5.png")) {
            Files.copy(in, file.toPath());
        }
    }

    @Test
    public void savedSmallSizeAndCustomPictureShow() throws Exception {
        putCustomPicture();
        PreferenceUtil.setPreferenceBoolean(app, "isFirst", true);
        PreferenceUtil.setPreferenceFloat(app, "kichthuoc", 1F);
        PreferenceUtil.setPreference(app, "posimage", 9999);

        open(false, false);

        assertTrue(this.<RadioButton>view(R.id.rbNho).isChecked());
        waitForPicture(view(R.id.ivCar));
    }

    @Test
    public void overlayPermissionIsAskedThenServiceIsBoundOrToastShown() {
        open(false, true);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.quyen_title), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), bound.getComponent().getClassName());
        assertEquals(1.2F, bound.getFloatExtra("kichthuoc", 0), 0);
        assertEquals(0, bound.getIntExtra("vitri", -1));
        assertEquals(15, carCount());
    }

    /** Answers the system's storage permission screen as the user would. */
    private void answerStorageRequest(int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void storagePermissionIsAskedUntilGrantedOrNeverAsked() {
        open(true, false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);

        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(0, carCount());
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(15, carCount());

        controller.recreate();
        activity = controller.get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertNull("not asked again", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void carListPicksCustomOrAssetPicture() throws Exception {
        putCustomPicture();
        openWithService();
        assertEquals(16, carCount());
        ImageView preview = view(R.id.ivCar);

        for (int[] pick : new int[][]{{0, 9999}, {3, 2}}) {
            preview.setImageDrawable(null);
            MainService.ivCar.setImageDrawable(null);
            this.<LinearLayout>view(R.id.horizontalbar).getChildAt(pick[0]).performClick();
            assertEquals(pick[1], PreferenceUtil.getPreference(app, "posimage", -1));
            waitForPicture(preview);
            waitForPicture(MainService.ivCar);
        }
    }

    @Test
    public void sizeButtonsResizeOverlay() {
        openWithService();

        this.<RadioButton>view(R.id.rbLon).performClick();
        assertEquals(1.4F, PreferenceUtil.getPreferenceFloat(app, "kichthuoc", 0), 0);
        assertEquals(315, overlay().width);
        assertEquals(1.4F, MainService.root_container.getScaleX(), 0);
        this.<RadioButton>view(R.id.rbNho).performClick();
        assertEquals(435, overlay().height);
        this.<RadioButton>view(R.id.rbVua).performClick();
        assertEquals(1.2F, PreferenceUtil.getPreferenceFloat(app, "kichthuoc", 0), 0);
        assertEquals(270, overlay().width);
    }

    @Test
    public void soundToggleShowsSensorStateAndSendsAtMostEveryThreeSeconds() throws Exception {
        plugSensor(true);
        HostHelper.service = Robolectric.buildService(MainService.class).create();
        open(false, false);
        ToggleButton toggle = view(R.id.toggleButton1);
        assertTrue(toggle.isChecked());
        assertEquals("", sent());

        toggle.performClick();
        assertEquals("1;800;200;15;200\n", sent());
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals("", sent());
        assertEquals(app.getString(R.string.hethong_toast), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100);
        toggle.performClick();
        assertEquals("0;800;200;15;200\n", sent());
    }

    @Test
    public void logoSendsFrameToSensor() throws Exception {
        plugSensor(true);
        HostHelper.service = Robolectric.buildService(MainService.class).create();
        open(false, false);

        view(R.id.ivLogo).performClick();

        assertEquals("\u00aa\u0001\u0004\u0000\u00ff\u0003\u00fb\u0002\u0055", sent());
    }

    @Test
    public void withoutSensorToggleAndLogoShowToast() {
        open(false, false);
        view(R.id.toggleButton1).performClick();
        assertNull("ignored before the service runs", ShadowToast.getTextOfLatestToast());

        HostHelper.service = Robolectric.buildService(MainService.class).create();
        view(R.id.toggleButton1).performClick();
        assertEquals(app.getString(R.string.cambien_toast), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        view(R.id.ivLogo).performClick();
        assertEquals(app.getString(R.string.cambien_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoLongPressHidesAndShowsOverlay() {
        openWithService();

        view(R.id.ivLogo).performLongClick();
        assertEquals(View.GONE, MainService.floatyView.getVisibility());
        view(R.id.ivLogo).performLongClick();
        assertEquals(View.VISIBLE, MainService.floatyView.getVisibility());
    }

    private void answerFlip(int button) {
        view(R.id.ivDaoMat).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flipAsksFirstThenTurnsPicture() {
        openWithService();

        answerFlip(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(MainService.isDaoMat);
        answerFlip(AlertDialog.BUTTON_POSITIVE);
        assertTrue(MainService.isDaoMat);
        assertTrue(PreferenceUtil.getPreferenceBoolean(app, "isDaoMat", false));
        assertEquals(180F, MainService.ivCar.getRotation(), 0);
        assertEquals(app.getString(R.string.toast_daomat_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionDialogMovesOverlay() {
        openWithService();

        view(R.id.ivCar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VitriDialog && dialog.isShowing());
        dialog.findViewById(R.id.btnDuoiPhai).performClick();

        assertEquals(3, PreferenceUtil.getPreference(app, "vitri", -1));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - 270, overlay().x);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels - 522, overlay().y);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resumeStepsBackOnceWhenServiceAsks() {
        openWithService();
        MainService.isMoveTaskToBack = true;

        controller.pause().resume();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(MainService.isMoveTaskToBack);
    }
}

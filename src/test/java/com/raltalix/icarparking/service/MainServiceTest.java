/*
 * Checks MainService on its own, in both ways it comes up: started, when it reads size, corner,
 * picture and flip from saved preferences and asks the settings screen to step back, and bound,
 * when it takes size and corner from the intent's extras. HostHelper.plugSensor fills the USB bus
 * and decides whether the service may open the sensor. Each test ends with HostHelper.reset
 * because the service keeps its state in static fields that would leak into the next test.
 */
package com.raltalix.icarparking.service;

import static com.raltalix.icarparking.HostHelper.plugSensor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.raltalix.icarparking.HostHelper;
import com.raltalix.icarparking.activity.TestActivity;
import com.raltalix.icarparking.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HostHelper.reset();
    }

    @Test
    public void startedServiceShowsSavedOverlayAndOpensSensor() throws Exception {
        // Saved before create, since onCreate reads isDaoMat and onStartCommand reads the rest.
        PreferenceUtil.setPreferenceFloat(app, "kichthuoc", 1.4F);
        PreferenceUtil.setPreference(app, "vitri", 3);
        PreferenceUtil.setPreference(app, "posimage", 4);
        PreferenceUtil.setPreferenceBoolean(app, "isDaoMat", true);
        plugSensor(true);

        // startCommand runs onStartCommand, not onBind, so sizes come from preferences and
        // isMoveTaskToBack is set.
        HostHelper.service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);

        assertTrue(MainService.isAttach && MainService.isCheck && MainService.isDaoMat && MainService.isMoveTaskToBack);
        assertTrue(((ShadowWindowManagerImpl) shadowOf(MainService.windowManager)).getViews().contains(MainService.floatyView));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) MainService.floatyView.getLayoutParams();
        // Base size times 1.4, cut to int: 225 × 1.4 = 315 and 435 × 1.4 = 609.
        assertEquals(315, params.width);
        assertEquals(609, params.height);
        // Corner 3 is bottom right, so x is screen width minus 315 and y is screen height minus
        // 609.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - 315, params.x);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels - 609, params.y);
        assertEquals(1.4F, MainService.root_container.getScaleX(), 0);
        assertEquals(180F, MainService.ivCar.getRotation(), 0);
        HostHelper.waitForPicture(MainService.ivCar);

        assertNotNull(MainService.m_serialDevice);
        // Called by hand with the overlay already attached, so showFloatyView returns early and
        // only the binder is checked.
        MainService.BoundExample binder = (MainService.BoundExample) HostHelper.service.get().onBind(new Intent());
        assertEquals(HostHelper.service.get(), binder.getService());

        // Destroying the service removes the overlay and closes and clears the serial device.
        HostHelper.reset();
        assertFalse(MainService.isAttach);
        assertNull(MainService.m_serialDevice);
    }

    @Test
    public void boundServiceTakesExtrasAndSkipsSensorWithoutPermission() {
        plugSensor(false);
        Intent intent = new Intent(app, MainService.class).putExtra("kichthuoc", 1F).putExtra("vitri", 1);

        HostHelper.service = Robolectric.buildService(MainService.class, intent).create().bind();

        // kichthuoc 1 keeps the base width 225; corner 1 is top right, so x is screen width minus
        // 225 and y stays 0.
        assertEquals(225, MainService.params.width);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - 225, MainService.params.x);
        assertEquals(0, MainService.params.y);
        // Binding never sets this flag; only onStartCommand does.
        assertFalse(MainService.isMoveTaskToBack);
        // plugSensor(false) gives no permission, so onCreate's loop passes the device over and
        // opens nothing.
        assertNull(MainService.m_serialDevice);
    }

    @Test
    public void testActivityStartsServiceOnlyWhenNotRunning() {
        // With nothing running, the activity must finish and ask for MainService; once the
        // activity manager lists MainService as running, a second one finishes without asking.
        assertTrue(Robolectric.buildActivity(TestActivity.class).create().get().isFinishing());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        assertTrue(Robolectric.buildActivity(TestActivity.class).create().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }
}

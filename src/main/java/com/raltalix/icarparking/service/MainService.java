package com.raltalix.icarparking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.felhr.usbserial.UsbSerialDevice;
import com.raltalix.icarparking.R;
import com.raltalix.icarparking.utils.PreferenceUtil;
import com.raltalix.icarparking.utils.SmartUtils;

/**
 * Shows the floating car overlay and holds the link to the USB serial parking sensor. The
 * settings screen acts directly on these static fields.
 */
public class MainService extends Service {

    public static UsbSerialDevice m_serialDevice;
    /** The sensor's sound: 0 on, 1 off, as the first field of the line the toggle sends. */
    public static int amThanh;
    public static boolean isCheck, isDaoMat, isMoveTaskToBack, isAttach;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams params;
    public static View floatyView, root_container;
    public static ImageView ivCar;
    /** The overlay's base size in px, scaled by the chosen size 1, 1.2 or 1.4. */
    public static int kichthuocX = 225, kichthuocY = 435;
    public static int vitriX, vitriY;

    public class BoundExample extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isCheck = true;
        isDaoMat = PreferenceUtil.getPreferenceBoolean(this, "isDaoMat", false);

        // The sensor: the first attached USB device that the app may open.
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (usbManager.hasPermission(device)) {
                UsbSerialDevice serialDevice = UsbSerialDevice.createUsbSerialDevice(device, usbManager.openDevice(device));
                if (serialDevice != null && serialDevice.open()) {
                    m_serialDevice = serialDevice;
                }
                break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        showFloatyView(intent.getFloatExtra("kichthuoc", 1.2F), intent.getIntExtra("vitri", 0));
        return new BoundExample();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showFloatyView(PreferenceUtil.getPreferenceFloat(this, "kichthuoc", 1.2F), PreferenceUtil.getPreference(this, "vitri", 0));
        // Started from the USB attach: the settings screen steps back on its next resume.
        isMoveTaskToBack = true;
        return START_STICKY;
    }

    /**
     * Places the overlay of the given size in corner vitri: 0 top left, 1 top right, 2 bottom
     * left, 3 bottom right.
     */
    public static void setViTri(Context context, int vitri, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        vitriX = (vitri == 1 || vitri == 3) ? metrics.widthPixels - width : 0;
        vitriY = (vitri == 2 || vitri == 3) ? metrics.heightPixels - height : 0;
    }

    /** Adds the overlay once, kichthuocX*k by kichthuocY*k at corner vitri, as changeKichThuoc builds it. */
    private void showFloatyView(float k, int vitri) {
        if (isAttach) {
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatyView = LayoutInflater.from(this).inflate(R.layout.layout_floaty, null);
        root_container = floatyView.findViewById(R.id.root_container);
        ivCar = floatyView.findViewById(R.id.ivCar);

        int posImage = PreferenceUtil.getPreference(this, "posimage", 0);
        if (posImage == 9999) {
            SmartUtils.loadPicassoFromFileResize(ivCar, kichthuocX, kichthuocY);
        } else {
            SmartUtils.loadPicassoFromAssetsResize(ivCar, "car_" + posImage + ".png", kichthuocX, kichthuocY);
        }
        ivCar.setRotation(isDaoMat ? 180 : 0);

        int width = (int) (kichthuocX * k);
        int height = (int) (kichthuocY * k);
        setViTri(this, vitri, width, height);
        params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = vitriX;
        params.y = vitriY;
        root_container.setScaleX(k);
        root_container.setScaleY(k);

        windowManager.addView(floatyView, params);
        isAttach = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isAttach) {
            windowManager.removeView(floatyView);
            isAttach = false;
        }
        if (m_serialDevice != null) {
            m_serialDevice.close();
            m_serialDevice = null;
        }
        isCheck = false;
    }
}

package com.raltalix.icarparking;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ImageView;

import com.raltalix.icarparking.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;

/** The host's part in the tests: the sensor on the USB bus, the bound service, Picasso's delivery. */
public class HostHelper {

    public static ServiceController<MainService> service;

    /** Plugs in a USB serial sensor: one configuration, one interface, one bulk OUT endpoint. */
    public static void plugSensor(boolean permission) {
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0,
                "maker", "sensor", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
    }

    /** What the app has written to the sensor since the last call. */
    public static String sent() throws Exception {
        UsbDeviceConnection connection = ReflectionHelpers.getField(MainService.m_serialDevice, "connection");
        InputStream in = shadowOf(connection).getOutgoingDataStream();
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        return new String(bytes, "ISO-8859-1");
    }

    /** Runs the main looper until Picasso has delivered a picture to the view. */
    public static void waitForPicture(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(view.getDrawable());
    }

    /** Creates and binds MainService with the intent the app asked the system to bind. */
    public static void bindRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(MainService.class, intent).create().bind();
    }

    /** MainService's state is static: the service ends with each test. */
    public static void reset() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        MainService.isMoveTaskToBack = false;
    }
}

/*
 * Stand-in for the USB serial library, which no registry here serves. It holds only the members
 * that the app calls, written from those calls: open claims the device's interface that has a bulk
 * OUT endpoint, write sends bytes there with a bulk transfer, close releases the interface.
 */
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbSerialDevice {

    private static final int WRITE_TIMEOUT = 1000;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;

    private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** Returns null when the device could not be opened. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        return connection == null ? null : new UsbSerialDevice(device, connection);
    }

    public boolean open() {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT
                        && connection.claimInterface(candidate, true)) {
                    usbInterface = candidate;
                    outEndpoint = endpoint;
                    return true;
                }
            }
        }
        return false;
    }

    public void write(byte[] buffer) {
        connection.bulkTransfer(outEndpoint, buffer, buffer.length, WRITE_TIMEOUT);
    }

    public void close() {
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}

/*
 * Puts a mass-storage device and a keyboard into Robolectric's USB manager shadow, then checks the
 * text reports from Usb. These cover the device map, the accessory list, a per-device walk through
 * permission, interfaces, endpoints, a claimed connection and its close, and the MTP report. A
 * device reaches the per-device reports through an intent's EXTRA_DEVICE.
 */
package com.fenvetec.library.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenvetec.library.example.RobolectricDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job L16, device reports: they list what the USB manager holds.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbDevicesTest {

    @Test
    public void deviceReportsListWhatTheUsbManagerHolds() {
        RobolectricDevice.player(false, Global.UPDATE_METHOD_USB);
        // Address 0x81 is endpoint 1 with the IN direction bit set, and 0x02 is endpoint 2 OUT;
        // both are 512-byte bulk endpoints.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface storage = new UsbInterface(0, 0, "Mass Storage", UsbConstants.USB_CLASS_MASS_STORAGE, 6, 80);
        // The interface holds two endpoints, which the report gives as EndpointCount 2.
        storage.setEndpoints(new UsbEndpoint[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "Default", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{storage});
        // The built device reads its serial through this reader, which answers every package name
        // with the same value.
        IUsbSerialReader serial = new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "4C530001";
            }
        };
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0781, 0x5567, 0, 0, 0, "SanDisk", "Cruzer Blade", "1.00",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(serial);
        // The true flag grants permission for the device, which the report prints as
        // UsbManager.Permission(UsbDevice): true.
        shadowOf(Global.getUsbManager()).addOrUpdateUsbDevice(stick, true);
        shadowOf(Global.getUsbManager()).setAttachedUsbAccessory(new UsbAccessory("Vendor", "Dock", "Signage dock", "1.0", null, "0001"));
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, stick);

        // The vendor id 0x0781 is printed in decimal: 7 × 256 + 8 × 16 + 1 = 1921.
        assertTrue(Usb.getUsbDeviceList().startsWith("UsbManager.DeviceList\nUsbDevice Key: /dev/bus/usb/001/002\nUsbDevice Value: UsbDevice[mName=/dev/bus/usb/001/002,mVendorId=1921"));
        assertTrue(Usb.getUsbAccessoryList().contains("mModel=Dock"));

        String device = Usb.getUsbDevice(attached);
        assertTrue(device.contains("\nUsbManager.Permission(UsbDevice): true\n"));
        assertTrue(device.contains("\nUsbInterface.EndpointCount: 2\n"));
        assertTrue(device.contains("\nUsbDeviceConnection.ClaimInterface: true\n"));
        assertTrue(device.endsWith("\nUsbDeviceConnection.Close"));
        // An intent with no EXTRA_DEVICE makes the report end with the device as null.
        assertTrue(Usb.getUsbDevice(new Intent()).endsWith("\nUsbDevice: null"));
        // Robolectric has no MTP stack: the device cannot be opened and reports no details.
        String mtp = Usb.getMtpDevice(attached);
        assertTrue(mtp.contains("\nMtpDevice.Open: false\n"));
        assertTrue(mtp.contains("\nMtpDevice.Name: /dev/bus/usb/001/002\n"));
        assertTrue(mtp.endsWith("\nMtpDevice.Close"));

        // A keyboard has one interrupt endpoint: there is no endpoint 1 to read.
        UsbInterface keys = new UsbInterface(0, 0, "Keyboard", UsbConstants.USB_CLASS_HID, 1, 1);
        // With only index 0 filled, the report prints a bulk transfer result of -1, yet still ends
        // by closing the connection.
        keys.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)});
        UsbConfiguration keysConfiguration = new UsbConfiguration(1, "Default", 0xa0, 50);
        keysConfiguration.setInterfaces(new UsbInterface[]{keys});
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x046d, 0xc31c, 0, 0, 0, "Logitech", "Keyboard", "1.00",
                new UsbConfiguration[]{keysConfiguration}, null, false, false, false, false, false).build(serial);
        // The keyboard is granted permission too, and its report still reaches the endpoint and
        // connection lines.
        shadowOf(Global.getUsbManager()).addOrUpdateUsbDevice(keyboard, true);
        String keyboardReport = Usb.getUsbDevice(new Intent().putExtra(UsbManager.EXTRA_DEVICE, keyboard));
        assertTrue(keyboardReport, keyboardReport.contains("\nUsbEndpoint[1]: null\n") && keyboardReport.contains("\nUsbDeviceConnection.BulkTransfer: -1\n"));
        assertTrue(keyboardReport.endsWith("\nUsbDeviceConnection.Close"));
    }
}

package com.fenvetec.library.util;

import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.mtp.MtpDevice;
import android.mtp.MtpDeviceInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * USB device helpers, using Apache Commons IO.
 */
public class Usb {
	// USB Device
	private static UsbDevice usbDevice;
	// USB Device Connection
	private static UsbDeviceConnection usbDeviceConnection;
	// USB Manager
	private static final UsbManager usbManager = Global.getUsbManager();



	/**
	 * Copy Usb Device Path (DisplayItX dir) To User Download Directory
	 *
	 * Note: If you want to control files, pls open write and read files
	 *
	 * @return String
	 */
	public static String copyUsbDevicePath() {
		return copyUsbDevicePath("DisplayItX");
	}

	/**
	 * Copy Usb Device Path To User Download Directory
	 *
	 * Note: If you want to control files, pls open write and read files
	 *
	 * @param dirName
	 * @return String
	 */
	public static String copyUsbDevicePath(String dirName) {
		// Returns a report instead of throwing; on failure the steps already done are still
		// listed, followed by the error text.
		String result = "Copy Directory To Directory";
		String error = "";
		// 搜尋外接裝置根目錄
		File src = new File(getUsbDevicePath(), dirName);
		// 外接裝置根目錄要複製到 Public Download Directory
		File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// 實際存取路徑
		File file = new File(dest.getPath(), dirName);
		result += "\nSource Path: " + src.getPath();
		result += "\nDestination Path: " + file.getPath();
		try {
			// 確認若已存在舊檔, 刪除
			FileUtils.deleteDirectory(file);
			result += "\nDirectory Exists: " + file.exists();
			// 載出所有檔案資訊至內建資料夾
			FileUtils.copyDirectoryToDirectory(src, dest);
			// 狀態
			result += "\nSource Size: " + FileUtils.sizeOf(src);
			result += "\nDestination Size: " + FileUtils.sizeOf(file);
		} catch (IOException e) {
			Alert.debug(e);
			error = e.toString();
		}
		// An empty error means no IOException was caught.
		return result + "\nError: " + (error.isEmpty() ? "None" : error);
	}


	/**
	 * getMtpDevice(intent)
	 * @param intent
	 * @return
	 */
	public static String getMtpDevice(Intent intent) {
		String result = "Intent.ParcelableExtra(UsbManager.EXTRA_DEVICE)";
		// The connection stays in a static field even after close, so it is only valid inside this
		// call.
		usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (usbDevice != null) {
			result += "\nUsbManager: " + usbManager;
			result += "\nUsbManager.Permission(UsbDevice): " + usbManager.hasPermission(usbDevice);
			result += "\nUsbDevice: " + usbDevice;
			// 開啟通訊管道
			usbDeviceConnection = usbManager.openDevice(usbDevice);
			result += "\nUsbDeviceConnection: " + usbDeviceConnection;
			MtpDevice mtpDevice = new MtpDevice(usbDevice);
			result += "\nMtpDevice: " + mtpDevice;
			// The return value is reported but not checked; later queries still run if open
			// failed. Without permission there is no connection, and the device is not opened.
			boolean mtpDeviceOpen = usbDeviceConnection != null && mtpDevice.open(usbDeviceConnection);
			result += "\nMtpDevice.Open: " + mtpDeviceOpen;
			int mtpDeviceId = mtpDevice.getDeviceId();
			result += "\nMtpDevice.Id: " + mtpDeviceId;
			String mtpDeviceName = mtpDevice.getDeviceName();
			result += "\nMtpDevice.Name: " + mtpDeviceName;
			MtpDeviceInfo mtpDeviceInfo = mtpDevice.getDeviceInfo();
			result += "\nMtpDevice.Info: " + mtpDeviceInfo;
			int[] mtpDeviceStorageIds = mtpDevice.getStorageIds();
			result += "\nMtpDevice.StorageIds: " + Arrays.toString(mtpDeviceStorageIds);
			mtpDevice.close();
			result += "\nMtpDevice.Close";
		} else {
			result += "\nUsbDevice: null";
		}
		return result;
	}

	/**
	 * getUsbAccessoryList()
	 * @return
	 */
	public static String getUsbAccessoryList() {
		String result = "UsbManager.AccessoryList" + "\nUsbAccessory: ";
		if (usbManager.getAccessoryList() != null) {
			for (UsbAccessory usbAccessory : usbManager.getAccessoryList()) {
				result += usbAccessory;
			}
		} else {
			result += "None";
		}
		return result;
	}

	/**
	 * getUsbDevice(intent)
	 *
	 * Use intent to handle new Android USB event.
	 *
	 * @param intent
	 * @return
	 */
	public static String getUsbDevice(Intent intent) {
		String result = "Intent.ParcelableExtra(UsbManager.EXTRA_DEVICE)";
		usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (usbDevice != null) {
			result += "\nUsbManager: " + usbManager;
			result += "\nUsbManager.Permission(UsbDevice): " + usbManager.hasPermission(usbDevice);
			result += "\nUsbDevice: " + usbDevice;
			// Interface 0 and endpoints 0 and 1 are read as far as the counts allow: a device without
			// interfaces ends the report here, and a missing endpoint reads as null.
			int usbDeviceInterfaceCount = usbDevice.getInterfaceCount();
			result += "\nUsbDevice.InterfaceCount: " + usbDeviceInterfaceCount;
			if (usbDeviceInterfaceCount == 0) return result;
			// 取得介面
			UsbInterface usbInterface = usbDevice.getInterface(0);
			result += "\nUsbInterface[0]: " + usbInterface;
			int usbDeviceEndpointCount = usbInterface.getEndpointCount();
			result += "\nUsbInterface.EndpointCount: " + usbDeviceEndpointCount;
			// 取得端點
			UsbEndpoint usbEndpoint0 = usbDeviceEndpointCount > 0 ? usbInterface.getEndpoint(0) : null;
			result += "\nUsbEndpoint[0]: " + usbEndpoint0;
			UsbEndpoint usbEndpoint1 = usbDeviceEndpointCount > 1 ? usbInterface.getEndpoint(1) : null;
			result += "\nUsbEndpoint[1]: " + usbEndpoint1;
			// 開啟通訊管道
			usbDeviceConnection = usbManager.openDevice(usbDevice);
			result += "\nUsbDeviceConnection: " + usbDeviceConnection;
			// Without permission there is no connection to claim, read or close.
			if (usbDeviceConnection == null) return result;
			// 宣告介面
			boolean usbDeviceConnectionClaimInterface = usbDeviceConnection.claimInterface(usbInterface, true);
			result += "\nUsbDeviceConnection.ClaimInterface: " + usbDeviceConnectionClaimInterface;
			// 位元流
			byte[] bytes = new byte[50];
			// Reads up to 50 bytes from endpoint 1 with a one-second timeout; a negative result
			// means the transfer failed or there is no endpoint 1, and the buffer keeps its zeros.
			int bulk = usbEndpoint1 == null ? -1 : usbDeviceConnection.bulkTransfer(usbEndpoint1, bytes, bytes.length, 1000);
			result += "\nUsbDeviceConnection.BulkTransfer: " + bulk;
			result += "\nUsbDeviceConnection.Bytes: " + Arrays.toString(bytes);
			// The interface is released before the connection is closed.
			boolean usbDeviceConnectionReleaseInterface = usbDeviceConnection.releaseInterface(usbInterface);
			result += "\nUsbDeviceConnection.ReleaseInterface: " + usbDeviceConnectionReleaseInterface;
			// 關閉通訊管道
			usbDeviceConnection.close();
			result += "\nUsbDeviceConnection.Close";
		} else {
			result += "\nUsbDevice: null";
		}
		return result;
	}

	/**
	 * getUsbDeviceList()
	 * @return
	 */
	public static String getUsbDeviceList() {
		String result = "UsbManager.DeviceList";
		for (Map.Entry<String, UsbDevice> entry : usbManager.getDeviceList().entrySet()) {
			result += "\nUsbDevice Key: " + entry.getKey();
			result += "\nUsbDevice Value: ";
			// On API 21 and later UsbDevice.toString() is printed directly; older versions build
			// the same fields by hand here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				result += String.valueOf(entry.getValue());
			} else {
				UsbDevice device = entry.getValue();
				result += "UsbDevice";
				result += "[DeviceName=" + device.getDeviceName();
				result += ",VendorId=" + device.getVendorId();
				result += ",ProductId=" + device.getProductId();
				result += ",DeviceId=" + device.getDeviceId();
				result += ",DeviceClass=" + device.getDeviceClass();
				result += ",DeviceSubclass=" + device.getDeviceSubclass();
				result += ",DeviceProtocol=" + device.getDeviceProtocol();
				result += ",DescribeContents=" + device.describeContents();
				result += ",UsbInterfaces=";
				// Brackets are added on the first and last interface only, so a device with no
				// interfaces prints just the closing bracket from the next line.
				for (int i = 0, j = device.getInterfaceCount(); i < j; i++) {
					result += (i == 0 ? "[" : "");
					result += device.getInterface(i);
					result += (i == (j - 1) ? "]" : ",");
				}
				result += "]";
			}
		}
		return result;
	}

	/**
	 * 獲取USB裝置根路徑
	 * 需根據廠商提供的文件指定路徑
	 * @return
	 */
	public static String getUsbDevicePath() {
		String result;
		// Each known device name maps to its own storage variable or mount point.
		switch (Device.getDevice()) {
			case "nitrogen6x": result = System.getenv("SECONDARY_STORAGE"); break;
			case "MBR-1100": result = System.getenv("THIRD_VOLUME_STORAGE"); break;
			case "rk3188": result = System.getenv("THIRD_VOLUME_STORAGE"); break;
			case "berlin_bg2_nand": result = "/mnt/USBUPG"; break;
			default:
				// Falls back to SECONDARY_STORAGE, then THIRD_VOLUME_STORAGE, and returns null
				// when neither is set.
				result = (System.getenv("SECONDARY_STORAGE") != null) ? System.getenv("SECONDARY_STORAGE") :
						 (System.getenv("THIRD_VOLUME_STORAGE") != null) ? System.getenv("THIRD_VOLUME_STORAGE") : null;
		}
		return result;
	}

	/**
	 * Get Usb Device Paths
	 * @return
	 */
	public static String getUsbDevicePaths() {
		String result = "USB Device Paths";
		// With no path from getUsbDevicePath() there is nothing to list.
		if (getUsbDevicePath() == null) return result + "\nNone";
		File f = new File(getUsbDevicePath());
		// Both filters are TRUE, so every file and directory under the root is listed, including
		// the root itself.
		@SuppressWarnings("unchecked") Collection<File> files = FileUtils.listFilesAndDirs(f, TrueFileFilter.TRUE, TrueFileFilter.TRUE);
		for (File file : files) {
			result += "\n" + file;
		}
		return result;
	}



	/**
	 * Has DisplayItX Usb Device Path
	 * 
	 * @return boolean
	 */
	public static boolean hasUsbDevicePath() {
		return hasUsbDevicePath("DisplayItX");
	}

	/**
	 * Has Usb Device Path
	 * 
	 * @return boolean
	 */
	public static boolean hasUsbDevicePath(String dirName) {
		// With a null parent, File resolves dirName alone, relative to the working directory.
		File src = new File(getUsbDevicePath(), dirName);
		return src.exists();
	}



	/**
	 * Check DisplayItX Usb Device Path Copied
	 * 
	 * @return boolean
	 */
	public static boolean isUsbDevicePathCopied() {
		return isUsbDevicePathCopied("DisplayItX");
	}

	/**
	 * Check Usb Device Path Copied.
	 * <p>need FileUtils Library
	 * 
	 * @param dirName
	 * @return boolean
	 */
	public static boolean isUsbDevicePathCopied(String dirName) {
		File src = new File(getUsbDevicePath(), dirName);
		// This compares against Global.DIRECTORY_DOWNLOADS, while copyUsbDevicePath writes to the
		// public Downloads directory.
		File dest = new File(Global.DIRECTORY_DOWNLOADS, dirName);
		// Exists is checked first because sizeOfDirectory throws on a missing directory; equal
		// total sizes count as copied even when the contents differ.
		return src.exists() && dest.exists() &&
				FileUtils.sizeOfDirectory(src) == FileUtils.sizeOfDirectory(dest);
	}
}

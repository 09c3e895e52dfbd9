/*
 * Reads device facts: the manufacturer and model into AppConfig.deviceModel, whether external
 * storage is mounted, total memory from /proc/meminfo and processor text from /proc/cpuinfo. Every
 * method except getInstance is static, and the lazily created instance holds no state.
 */
package com.calderio.tax.info.image;

import android.os.Build;
import android.os.Environment;

import com.calderio.tax.AppConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 用来获取设备的信息
 */
public final class DeviceInfo {

	private static DeviceInfo instance = null;

	private DeviceInfo() {

	}

	public static DeviceInfo getInstance() {
		if (instance == null) {
			// Created on the first call and the same object is returned afterwards.
			instance = new DeviceInfo();
		}
		return instance;
	}

	/** 获取手机型号 */
	public static void saveDeviceModel() {
		// If both parts are empty the result is exactly " ". That value is skipped, so
		// AppConfig.deviceModel keeps its previous value.
		String deviceModel = String.valueOf(Build.MANUFACTURER) + " "
				+ Build.MODEL;
		if (deviceModel != null && !deviceModel.equals(" ")) {
			AppConfig.deviceModel = deviceModel;
		}
	}

	/** 判断SD卡是否存在 */
	public static boolean isSdCardMounted() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		return sdCardExist;
	}

	/** 获取手机总内存:单位为KB */
	public static long getTotalMemory() {
		String memoryTotal = null;
		BufferedReader bufferedReader = null;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			bufferedReader = new BufferedReader(fileReader, 8);
			// Only the first line is read, for example "MemTotal: 3852164 kB".
			String memTotalStr = bufferedReader.readLine();
			if (memTotalStr != null) {
				memoryTotal = memTotalStr;
			}
		} catch (FileNotFoundException fileNotFoundException) {
			fileNotFoundException.printStackTrace();
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			}
		}
		int begIndex = memoryTotal.indexOf(':');
		int endIndex = memoryTotal.indexOf('k');
		// The text between ':' and the 'k' of kB is trimmed, giving 3852164 for the example above,
		// which is parsed as an int and returned as KB.
		memoryTotal = memoryTotal.substring(begIndex + 1, endIndex).trim();
		return Integer.parseInt(memoryTotal);
	}

	/** 获取CPU的信息 */
	@SuppressWarnings("resource")
	public static String getCpuInfo() {
		String[] cpuInfo = { "", "" };
		String[] tokens;
		try {
			FileReader fileReader = new FileReader("/proc/cpuinfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			tokens = bufferedReader.readLine().split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				// Words from the third on are joined, each followed by a space, so a first line
				// like "Processor : ARMv7 rev 0" gives "ARMv7 rev 0 "; an IOException returns what
				// was built so far.
				cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
			}
			tokens = bufferedReader.readLine().split("\\s+");
			cpuInfo[1] += tokens[2];
			bufferedReader.close();
		} catch (IOException ioException) {
		}
		return cpuInfo[0];
	}

}

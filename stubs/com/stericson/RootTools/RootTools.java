/*
 * Stand-in for the RootTools library (com.stericson.RootTools), which no package registry serves.
 * Only the two calls LicenseInfo makes, doing the real check on the device: an su binary on the
 * PATH or in the usual system folders, and su granting a root shell.
 */
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RootTools {

	private static final String[] SU_FOLDERS = { "/system/bin/", "/system/xbin/", "/sbin/",
			"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/" };

	/** @return true when an su binary is present on the device. */
	public static boolean isRootAvailable() {
		List<String> folders = new ArrayList<String>();
		for (String folder : SU_FOLDERS)
			folders.add(folder);
		String path = System.getenv("PATH");
		if (path != null)
			for (String folder : path.split(":"))
				folders.add(folder);
		for (String folder : folders)
			if (folder.length() > 0 && new File(folder, "su").isFile())
				return true;
		return false;
	}

	/** @return true when su hands out a root shell (id reports uid 0). */
	public static boolean isAccessGiven() {
		if (!isRootAvailable())
			return false;
		try {
			Process p = new ProcessBuilder("su", "-c", "id").redirectErrorStream(true).start();
			p.getOutputStream().close();
			if (!p.waitFor(10, TimeUnit.SECONDS)) {
				p.destroy();
				return false;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = in.readLine();
			in.close();
			return p.exitValue() == 0 && line != null && line.contains("uid=0");
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Holds two file helpers: saveLogs handles its own I/O errors, while saveFile passes them to the
 * caller.
 */
package com.rensara.wallet.oneplus.utils;

import android.os.Environment;

import com.rensara.wallet.oneplus.WalletApplication;
import com.rensara.wallet.oneplus.task.util.DateTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileTools {
	private static final String LOG_FOLDER = "/snowball/wallet/logs";

	/** appends the error with its time to crash.log, on external storage when it is mounted */
	public static void saveLogs(Throwable e) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : WalletApplication.getInstance().getFilesDir();
		File folder = new File(root + LOG_FOLDER);
		// The result is ignored; if the folder can't be made, opening the writer fails and the
		// error is only printed.
		folder.mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, "crash.log"), true))) {
			// Each entry starts with a timestamp line in yyyy-MM-dd HH:mm:ss, followed by the full
			// stack trace.
			out.println(DateTimeUtil.currentDateString("yyyy-MM-dd HH:mm:ss"));
			e.printStackTrace(out);
		} catch (IOException io) {
			io.printStackTrace();
		}
	}

	public static void saveFile(String path, byte[] data) throws IOException {
		// Creates or truncates the file at path; the stream closes even when the write fails.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}
}

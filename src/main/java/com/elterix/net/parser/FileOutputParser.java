/*
 * Streams a response body into a file named filename under destDir, creating the directory when it
 * is missing, and returns the file's absolute path. It copies in 2048-byte chunks and posts a
 * PROGRESS message to the handler after each chunk, so mHandler must be set before parse runs.
 */
package com.elterix.net.parser;

import android.os.Handler;

import com.elterix.net.ResponseCallback;

import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 描述功能： FileOutputParser文件下载
 */
public final class FileOutputParser implements IResponseParser<String> {
    private String destDir;// 保存目录
    private String filename;// 保存文件名
    private Handler mHandler;

    public FileOutputParser(String filename, String destDir, Handler mHandler) {
        this.destDir = destDir;
        this.filename = filename;
        this.mHandler = mHandler;
    }

    @Override
    public final String parse(Response resp) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        String targetPath = null;
        try {
            is = resp.body().byteStream();
            long total = 0;
            File dir = new File(destDir);
            // If the directory neither exists nor can be made, nothing is written and parse
            // returns null.
            if (dir.exists() || dir.mkdirs()) {
                File file = new File(dir, filename);
                fos = new FileOutputStream(file);
                // OkHttp gives -1 here when the length is unknown, and that value goes out as the
                // second progress number.
                long responseTotal = resp.body().contentLength();
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    total += len;
                    // Posts PROGRESS per chunk with the cumulative {written, total}, the same
                    // code the upload progress uses.
                    mHandler.sendMessage(mHandler.obtainMessage(
                            ResponseCallback.PROGRESS, new long[]{total, responseTotal}));
                }
                fos.flush();
                targetPath = file.getAbsolutePath();
            }

        } catch (Exception e) {
            // Read and write failures leave as unchecked exceptions with the cause kept.
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetPath;
    }
}

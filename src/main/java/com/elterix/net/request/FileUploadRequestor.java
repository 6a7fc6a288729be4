/*
 * Builds a multipart form POST that carries optional string fields and one part per FileEntry, and
 * reports upload progress. Each file part is a ProgressRequestBody that streams the file and hands
 * the byte count of every chunk to a ProgressForwarder. The forwarder adds that count to
 * uploadedLength and posts a PROGRESS message with the running total and totalLength. buildRequest
 * resets uploadedLength and sets totalLength, so it must run before the body is written, and each
 * new build restarts the count.
 */
package com.elterix.net.request;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 描述功能： 上传文件请求
 */
public final class FileUploadRequestor extends BaseRequestor {
    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }

    public final class ProgressRequestBody extends RequestBody {
        private MediaType mediaType;
        private File file;
        private ProgressListener listener;

        public ProgressRequestBody(MediaType contentType, File file,
                                   ProgressListener listener) {
            this.mediaType = contentType;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public final long contentLength() {
            return file.length();
        }

        @Override
        public final MediaType contentType() {
            return mediaType;
        }

        @Override
        public final void writeTo(BufferedSink sink) throws IOException {
            Source source = null;
            try {
                source = Okio.source(file);
                long read;

                // Each pass moves up to 2048 bytes from the file into the sink's buffer and
                // flushes it, so progress counts bytes handed to the sink. For example, a
                // 5000-byte file may report reads of 2048, 2048 and 904.
                while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                    sink.flush();
                    if (listener != null)
                        listener.onProgress(read);
                }
            } finally {
                Util.closeQuietly(source);
            }
        }
    }

    long uploadedLength;
    long totalLength;
    ProgressListener progressListener;
    Handler handler;

    public FileEntry[] files;

    public FileUploadRequestor(String url, FileEntry[] files, Object tag,
                               Handler handler) {
        super(url, null, tag);
        this.files = files;
        progressListener = new ProgressForwarder(this);
        this.handler = handler;
    }

    public final Request buildRequest() {
        MultipartBuilder builder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);
        if (getParams() != null) {
            // getParams must hold a HashMap of strings here, since the map is cast. Entries with
            // empty or null keys are skipped.
            for (Map.Entry<String, String> entry : ((HashMap<String, String>) getParams())
                    .entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()))
                    builder.addPart(Headers.of("Content-Disposition",
                                    "form-data; name=\"" + entry.getKey() + "\""),
                            RequestBody.create(null, entry.getValue()));
            }
        }

        if (files != null) {
            for (FileEntry entry : files) {
                String filePath = entry.getPath();
                File theFile = new File(filePath);
                // The content type is guessed from the path's extension, falling back to
                // application/octet-stream when none is known.
                String fileNameMap = URLConnection.getFileNameMap()
                        .getContentTypeFor(filePath);
                ProgressRequestBody requestBody = new ProgressRequestBody(
                        MediaType.parse(fileNameMap == null ? "application/octet-stream"
                                : fileNameMap), theFile, progressListener);
                builder.addPart(
                        Headers.of("Content-Disposition",
                                "form-data; name=\"" + entry.getName()
                                        + "\"; filename=\"" + filePath + "\""),
                        requestBody);
            }
        }
        RequestBody requestBody = builder.build();
        // The counters are reset for this build. If the length cannot be read, totalLength keeps
        // its previous value and the error is only logged.
        uploadedLength = 0;
        try {
            totalLength = requestBody.contentLength();
        } catch (IOException e) {
            Log.d("FileUploadRequestor", "read upload files size error!!!");
            e.printStackTrace();
        }
        Request.Builder requestBuilder = new Request.Builder().url(getUrl())
                .post(requestBody).tag(getTag());
        return requestBuilder.build();
    }

}

package com.elterix.net.request;

import com.elterix.net.ResponseCallback;

final class ProgressForwarder implements FileUploadRequestor.ProgressListener {
    final FileUploadRequestor uploader;

    ProgressForwarder(FileUploadRequestor uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onProgress(long bytesWritten) {
        // Keeps a running total, then posts PROGRESS with {uploaded, total}. The handler must be
        // non-null.
        uploader.uploadedLength += bytesWritten;
        uploader.handler.sendMessage(uploader.handler.obtainMessage(
                ResponseCallback.PROGRESS, new long[]{uploader.uploadedLength, uploader.totalLength}));
    }
}

package com.elterix.net.request;

final class ProgressForwarder implements FileUploadRequestor.ProgressListener {
    final FileUploadRequestor uploader;

    ProgressForwarder(FileUploadRequestor uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onProgress(long bytesWritten) {
        // Keeps a running total, then posts message 3 with {uploaded, total}. The handler must be
        // non-null.
        uploader.uploadedLength += bytesWritten;
        uploader.handler.sendMessage(uploader.handler.obtainMessage(
                3, new long[]{uploader.uploadedLength, uploader.totalLength}));
    }
}

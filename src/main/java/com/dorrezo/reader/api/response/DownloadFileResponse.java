package com.dorrezo.reader.api.response;

import java.io.File;

/**
 * Result of a download call. A file reply is saved by GsonResponseBodyConverter and set here. A
 * chapter download that needs buying first is answered with JSON instead: then file is null and
 * data holds the order for the chapters asked for.
 */
public class DownloadFileResponse extends BaseResponse<OrderInfoResponse> {
    private transient File file;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}

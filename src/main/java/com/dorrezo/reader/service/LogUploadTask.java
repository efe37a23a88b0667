/*
 * Collects every .log file in StoragePaths.logDir, gzips their combined text and uploads the
 * archive as a multipart data part. Each log is first renamed with an uploading suffix, and the
 * renamed files are read and concatenated into an upload_<time> file. GzipUtils compresses that
 * file to a .gzip sibling. After a successful response the renamed logs are deleted. After a
 * failed response, a network failure, a compression error or a missing archive, they are renamed
 * back so a later run picks them up again. The gzip file is deleted after every response or
 * failure.
 */
package com.dorrezo.reader.service;

import android.text.TextUtils;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.GzipUtils;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.io.FilenameFilter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LogUploadTask implements Runnable {

    final LogService service;

    LogUploadTask(LogService service) {
        this.service = service;
    }

    @Override
    public void run() {
        File[] files = new File(StoragePaths.logDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith(".log");
            }
        });

        if (files != null) {

            for (File file : files) {
                // Renaming happens before reading, so the reads below use the new names.
                markAsUploading(file);
            }

            StringBuilder sb = new StringBuilder();
            for (File file : files) {
                // For example, app.log is read back from app.loguploading.
                sb.append(FileUtils.readFile(new File(file.getPath() + "uploading")));
            }
            // When the combined text is empty, nothing is uploaded and the renamed files are left
            // as they are.
            if (!TextUtils.isEmpty(sb.toString())) {
                final File file = new File(StoragePaths.logDir + "upload_" + System.currentTimeMillis());
                FileUtils.writeFile(file, sb.toString());
                try {
                    GzipUtils.compress(file, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    restoreUploadingLogs();
                    return;
                }

                // The compressed archive is expected at the same path plus .gzip; if it is absent,
                // the logs are restored.
                final File gzipFile = new File(file.getPath() + ".gzip");
                if (gzipFile.exists()) {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("application/x-gzip"), gzipFile);
                    // The part is named data, with filename log and content type
                    // application/x-gzip.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("data", "log", requestFile);
                    // enqueue is asynchronous, so run returns before the upload ends and the
                    // callbacks do the cleanup.
                    ApiServiceManager.getInstance().uploadLog(body).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                gzipFile.delete();
                                deleteUploadingLogs();
                            } else {
                                gzipFile.delete();
                                restoreUploadingLogs();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            gzipFile.delete();
                            restoreUploadingLogs();
                        }
                    });
                } else {
                    restoreUploadingLogs();
                }


            }
        }
    }

    /**
     * Matches every name ending in uploading, case-insensitively, including files left by earlier
     * runs.
     */
    public void deleteUploadingLogs() {
        File[] files = new File(StoragePaths.logDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith("uploading");
            }
        });
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Renames back every name ending in uploading, again including files left by earlier runs.
     */
    public void restoreUploadingLogs() {
        File[] files = new File(StoragePaths.logDir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.toLowerCase().endsWith("uploading");
            }
        });
        for (File file : files) {
            unmarkUploading(file);
        }
    }

    public void markAsUploading(File file) {
        // Appends the suffix directly; for example, a.log becomes a.loguploading.
        file.renameTo(new File(file.getPath() + "uploading"));
    }

    public void unmarkUploading(File file) {
        // replaceAll removes every occurrence of uploading in the full path; for example,
        // a.loguploading returns to a.log.
        file.renameTo(new File(file.getPath().replaceAll("uploading", "")));
    }
}

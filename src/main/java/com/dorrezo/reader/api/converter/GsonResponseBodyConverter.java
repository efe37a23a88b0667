/*
 * Turns a response body into a result by its content type. Octet-stream, jpeg, gif, 7z and
 * cover/jpeg bodies are saved under a random UUID name in the download directory and wrapped in a
 * DownloadFileResponse. JSON bodies are first read as a ResultResponse and rejected with a
 * RestError unless their code is 0, then parsed into T with the type adapter. Any other content
 * type yields null.
 */
package com.dorrezo.reader.api.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.response.DownloadFileResponse;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        if (value.contentType().toString().startsWith("application/octet-stream")
                || value.contentType().toString().startsWith("cover/jpeg")
                || value.contentType().toString().startsWith("image/gif")
                || value.contentType().toString().startsWith("image/jpeg")
                || value.contentType().toString().startsWith("application/x-7z-compressed")) {
            // 下载文件
            String fileName = UUID.randomUUID().toString();
            boolean isSuccess = new FileUtils().saveToFile(value, StoragePaths.downloadDir, fileName);
            DownloadFileResponse downloadFileResponse = new DownloadFileResponse();
            if (isSuccess) {
                downloadFileResponse.setCode(0);
                downloadFileResponse.setFile(new File(StoragePaths.downloadDir, fileName));
            } else {
                downloadFileResponse.setCode(1);
                downloadFileResponse.setMessage("下载失败");
            }

            // Unchecked cast: a call that receives these content types must declare
            // DownloadFileResponse as its type. Code 0 means the file was saved, and 1 means
            // saving failed.
            return (T) downloadFileResponse;
        } else if (value.contentType().toString().startsWith("application/json")) {

            // The body is read once into a string so that it can be parsed twice, first for the
            // code and then into T.
            String response = value.string();
            // create ResultResponse to check code of the response.
            ResultResponse resultResponse = gson.fromJson(response, ResultResponse.class);
            try {
                if (resultResponse != null) {
                    if (resultResponse.getCode() != 0) {
                        throw new RestError(resultResponse.getCode(), resultResponse.getMsg());
                    }
                } else {
                    // A null result from the first parse becomes RestError 9902.
                    throw new RestError(9902, "解析失败");
                }

                return adapter.fromJson(response);
            } finally {
                // The finally block closes the body whether parsing returns normally or throws a
                // RestError.
                value.close();
            }
        } else {
            value.close();
            return null;
        }
    }
}

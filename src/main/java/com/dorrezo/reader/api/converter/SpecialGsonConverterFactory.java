package com.dorrezo.reader.api.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands every response body to GsonResponseBodyConverter, which saves files and checks the code of
 * JSON replies. Requests send form fields, so no request body converter is needed.
 */
public class SpecialGsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    private SpecialGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static SpecialGsonConverterFactory create(Gson gson) {
        return new SpecialGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}

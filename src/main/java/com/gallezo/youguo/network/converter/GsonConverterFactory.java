/*
 * Retrofit converter factory that shares one Gson instance across every converter it creates.
 * Request bodies are always serialised with the Gson adapter for the declared type. For responses,
 * a `ResponseConverter` annotation on the service method can name a converter class, which is
 * built reflectively with that Gson. Without the annotation, or when building it fails, the plain
 * Gson response converter is used.
 */
package com.gallezo.youguo.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.gallezo.youguo.net.converter.ResponseConverter;
import com.gallezo.youguo.util.LogController;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {
    private String tag = "YGGsonConverterFactory";
    private final Gson gson;

    /**
     * The constructor is private, so instances come only from the factory methods. Rejecting null
     * here guarantees every converter built later has a Gson to use.
     */
    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Uses a Gson with default settings; call createWithGson to supply custom type adapters or
     * naming policies.
     */
    public static GsonConverterFactory create() {
        return createWithGson(new Gson());
    }

    public static GsonConverterFactory createWithGson(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        LogController.logInfoWithTag(tag, "responseBodyConverter() annotations = " + annotations);
        // The first annotation whose class can be built wins. The class needs a public constructor
        // taking Gson and must extend AbstractResponseConverter. Otherwise the reflection call or
        // the cast throws, the trace is printed, and the loop moves on.
        for (Annotation annotation : annotations) {
            if (annotation instanceof ResponseConverter) {
                try {
                    Class converterClazz = ((ResponseConverter)annotation).converter();
                    LogController.logInfoWithTag(tag, "responseBodyConverter() converterClazz = " + converterClazz);
                    return (AbstractResponseConverter) converterClazz.getConstructor(Gson.class).newInstance(gson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Fallback for unannotated methods and failed reflective construction.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }
}

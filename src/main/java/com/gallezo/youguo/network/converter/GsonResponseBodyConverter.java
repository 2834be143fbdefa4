package com.gallezo.youguo.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import e.f0;

import h.e_2;

import java.io.IOException;

public class GsonResponseBodyConverter<T> implements e_2<f0, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(f0 value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.T());
        try {
            return adapter.read(jsonReader);
        } finally {
            value.close();
        }
    }
}

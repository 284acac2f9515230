/*
 * Supplies Retrofit with Gson-based converters. Responses are parsed straight from the body's
 * character stream. Requests are first serialized to JSON in an Okio buffer and then rewritten
 * before sending: the rewrite drops any "token" key and makes sure a "timestamp" key exists. It
 * also replaces a non-null "data" object with its Base64-encoded JSON text and adds a "checksum"
 * computed over that text with API.createHash. Both converters share the one Gson instance the
 * factory was built with.
 */
package com.synotor.trueorfalse.api;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import com.synotor.trueorfalse.json.JsonObjectBuilder;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter for request and response bodies
 */
public final class SynoTorConverterFactory extends Converter.Factory {
    /**
     * Uses a default Gson, so no custom type adapters or naming policies apply.
     */
    public static SynoTorConverterFactory create() {
        return create(new Gson());
    }

    public static SynoTorConverterFactory create(Gson gson) {
        return new SynoTorConverterFactory(gson);
    }

    private final Gson gson;

    /**
     * Rejects null up front so every converter created later can rely on gson being set.
     */
    private SynoTorConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is resolved once for the endpoint's type and reused for each call made
        // through the returned converter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(adapter);
    }

    static final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final TypeAdapter<T> adapter;

        GsonResponseBodyConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The finally block closes the body even when Gson throws on malformed JSON, which
            // releases the underlying connection.
            try {
                return adapter.fromJson(value.charStream());
            } finally {
                value.close();
            }
        }
    }

    static final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // First pass is plain Gson serialization into a buffer; closing the JsonWriter flushes
            // the UTF-8 writer, so readUtf8 below sees every byte.
            Buffer buffer = new Buffer();
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            jsonWriter.close();

            // Base64-encode the data object and add its checksum
            try {
                // readUtf8 consumes the buffer, which is why a fresh buffer is built for the
                // rewritten body.
                JsonObjectBuilder json = new JsonObjectBuilder(buffer.readUtf8());
                String checksum = "";

                // A PostObject with a null token produces no key here, because Gson omits nulls by
                // default, so this branch matters only when a token was set.
                if (json.has("token")) {
                    json.remove("token");
                }

                // A null timeStamp is likewise omitted by Gson, so the body then carries "-", and
                // that same "-" is what buildToken receives below.
                if (!json.has("timestamp")) {
                    json.put("timestamp", "-");
                }

                if (json.has("data")) {
                    if (json.opt("data") != null) {
                        // NO_WRAP keeps the Base64 text on a single line with no trailing newline,
                        // so it can sit inside the JSON string value as is.
                        String data = Base64.encodeToString(json.getObject("data").toString().getBytes("UTF-8"), Base64.NO_WRAP);
                        json.put("data", data);
                        // The checksum covers the encoded string rather than the raw object, and
                        // combines it with a token built from the language and timestamp already
                        // present in the body.
                        checksum = API.createHash(
                                data,
                                API.buildToken(json.getString("language"), json.getString("timestamp")),
                                true
                        );
                    }
                }

                // Requests with no data key, or with a null data value, still get a checksum key
                // holding the empty string.
                json.put("checksum", checksum);

                // Backslashes that precede double quotes in the serialized text are removed before
                // the body is written out.
                String body = json.toString().replace("\\\"", "\"");
                buffer = new Buffer();
                writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
                writer.write(body);
                writer.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The same JSON media type is used whether or not the rewrite step completed.
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}

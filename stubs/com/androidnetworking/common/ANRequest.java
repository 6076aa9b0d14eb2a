// Stand-in for Fast Android Networking's ANRequest and its builders, written for this project:
// only the members the app calls. Requests run on OkHttp's threads through one shared client,
// and every callback is posted to the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String method;
    private final HttpUrl.Builder url;
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;
    private final FormBody.Builder form = new FormBody.Builder();
    private JSONObject jsonBody;
    private MultipartBody.Builder multipart;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String method, String url) {
        this.method = method;
        this.url = HttpUrl.get(url).newBuilder();
    }

    public ANRequest setUploadProgressListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        enqueue(listener, null);
    }

    public void getAsOkHttpResponseAndJSONObject(OkHttpResponseAndJSONObjectRequestListener listener) {
        enqueue(null, listener);
    }

    private RequestBody body() {
        if (method.equals("GET")) {
            return null;
        }
        RequestBody body;
        if (multipart != null) {
            body = multipart.build();
        } else if (jsonBody != null) {
            body = RequestBody.create(JSON, jsonBody.toString());
        } else {
            body = form.build();
        }
        if (uploadProgressListener != null) {
            body = new ProgressRequestBody(body, uploadProgressListener);
        }
        return body;
    }

    private void enqueue(final JSONObjectRequestListener jsonListener,
                         final OkHttpResponseAndJSONObjectRequestListener responseListener) {
        Request request = new Request.Builder()
                .url(url.build())
                .headers(headers.build())
                .tag(tag)
                .method(method, body())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, null, new ANError("", 0, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.code() >= 400) {
                    deliver(response, null, new ANError(body, response.code(), null));
                    return;
                }
                try {
                    deliver(response, body.isEmpty() ? new JSONObject() : new JSONObject(body), null);
                } catch (JSONException e) {
                    deliver(response, null, new ANError(body, response.code(), e));
                }
            }

            private void deliver(final Response response, final JSONObject json, final ANError error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonListener != null) {
                            if (error != null) {
                                jsonListener.onError(error);
                            } else {
                                jsonListener.onResponse(json);
                            }
                        } else {
                            if (error != null) {
                                responseListener.onError(error);
                            } else {
                                responseListener.onResponse(response, json);
                            }
                        }
                    }
                });
            }
        });
    }

    // Reports the bytes written so far, on the main thread, as OkHttp writes the wrapped body.
    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody body;
        private final UploadProgressListener listener;

        ProgressRequestBody(RequestBody body, UploadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long totalBytes = contentLength();
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                long bytesUploaded;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    bytesUploaded += byteCount;
                    final long uploaded = bytesUploaded;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(uploaded, totalBytes);
                        }
                    });
                }
            });
            body.writeTo(countingSink);
            countingSink.flush();
        }
    }

    public static class GetRequestBuilder {

        private final ANRequest request;

        public GetRequestBuilder(String url) {
            request = new ANRequest("GET", url);
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            request.headers.set(key, value);
            return this;
        }

        // The value is URL-encoded.
        public GetRequestBuilder addQueryParameter(String key, String value) {
            request.url.addQueryParameter(key, value);
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public GetRequestBuilder setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }

    // POST, PUT and DELETE: a form body, or a JSON body when one is given.
    public static class PostRequestBuilder {

        private final ANRequest request;

        public PostRequestBuilder(String method, String url) {
            request = new ANRequest(method, url);
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            request.headers.set(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            request.form.add(key, value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                request.form.add(entry.getKey(), entry.getValue());
            }
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            request.jsonBody = jsonObject;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public ANRequest build() {
            return request;
        }
    }

    // A multipart/form-data POST.
    public static class MultiPartBuilder<T extends MultiPartBuilder> {

        private final ANRequest request;

        public MultiPartBuilder(String url) {
            request = new ANRequest("POST", url);
            request.multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }

        public T addHeaders(String key, String value) {
            request.headers.set(key, value);
            return (T) this;
        }

        public T addMultipartParameter(String key, String value) {
            request.multipart.addFormDataPart(key, value);
            return (T) this;
        }

        public T addMultipartParameter(Map<String, String> parameters) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                addMultipartParameter(entry.getKey(), entry.getValue());
            }
            return (T) this;
        }

        public T addMultipartFile(String key, File file) {
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            request.multipart.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
            return (T) this;
        }

        public T addMultipartFile(Map<String, File> files) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                addMultipartFile(entry.getKey(), entry.getValue());
            }
            return (T) this;
        }

        public T setPriority(Priority priority) {
            return (T) this;
        }

        public ANRequest build() {
            return request;
        }
    }
}

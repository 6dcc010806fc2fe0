package com.zenvitor.app.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class httpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public interface httpCallBack {
        void resolve(String resp);

        void reject(String err);
    }

    /**
     * Runs the request as built, in the calling thread: a 2xx answer goes to resolve with its
     * body, any other answer or an IOException to reject.
     */
    public static void syncRequest(Request request, httpCallBack callBack) {
        String body;
        try (Response response = client.newCall(request).execute()) {
            body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                callBack.reject("HTTP " + response.code() + " " + body);
                return;
            }
        } catch (IOException e) {
            callBack.reject(e.toString());
            return;
        }
        callBack.resolve(body);
    }
}

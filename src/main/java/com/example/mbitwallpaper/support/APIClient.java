package com.example.mbitwallpaper.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import util.PrefsHelper;
import wallpaper.model.WallpaperResponse;

/**
 * Retrofit clients of the app's API. The base URLs (v1: more apps, v4: wallpapers) and the v4
 * app id are the values that MyApplication.loadUrlConfig stores in PrefsHelper.
 */
public class APIClient {

    /**
     * The more-apps service, on the v1 base URL.
     */
    public static Retrofit buildRetrofitV1(Context context) {
        String baseUrl = PrefsHelper.getInstance(context).getString("pref_key_base_v1", "");
        return build(baseUrl, new OkHttpClient());
    }

    /**
     * The wallpaper service, on the v4 base URL; every request carries the app id.
     */
    public static Retrofit buildRetrofitV4(Context context) {
        String baseUrl = PrefsHelper.getInstance(context).getString("pref_key_base_v4", "");
        final String appId = PrefsHelper.getInstance(context).getString("wallpaper_id", "");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url().newBuilder().addQueryParameter("app_id", appId).build();
                Request request = chain.request().newBuilder().url(url).build();
                return chain.proceed(request);
            }
        }).build();
        return build(baseUrl, client);
    }

    /**
     * Callbacks run on the main thread, as the screens update their views from them.
     */
    public static Retrofit build(String baseUrl, OkHttpClient client) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public interface ApiInterface {

        /**
         * The more-apps list of the app with the given id.
         */
        @GET("more_apps")
        Call<WallpaperResponse> getMoreApps(@Query("app") String app);

        /**
         * Every category with the first page of its wallpapers: "limit" wallpapers per category,
         * page "page" (0 is the first).
         */
        @GET("wallpapers")
        Call<JsonObject> getWallPaper(@Query("limit") String limit, @Query("page") String page);

        /**
         * One further page of the wallpapers of one category.
         */
        @GET("wallpapers/category")
        Call<JsonObject> loadMoreWallPaper(@Query("limit") String limit, @Query("page") String page,
                                           @Query("category_id") String categoryId);
    }
}

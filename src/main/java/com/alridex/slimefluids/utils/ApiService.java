package com.alridex.slimefluids.utils;

import com.alridex.slimefluids.utils.niceSwitch.DbItemList;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;

/**
 * Defines the ApiService interface for handling API requests.
 */
public interface ApiService {
    /**
     * The image part carries its own form name, so the annotation must not name it. The other
     * three parts are sent as the text bodies passed in.
     */
    @Multipart
    @POST("index.php")
    Call<Void> insertData(
            @Part("name") RequestBody name,
            @Part("preset_value") RequestBody presetValue,
            @Part("stars") RequestBody stars,
            @Part MultipartBody.Part image
    );

    /**
     * This uses the same index.php path as the insert. The JSON body goes through the converter,
     * and the response body is discarded as Void.
     */
    @PUT("index.php")
    Call<Void> updateStars(@Body JsonObject requestBody);

    /**
     * The community presets, newest first. Gson fills each DbItemList by its field names, which
     * are the server's JSON keys.
     */
    @GET("index.php")
    Call<List<DbItemList>> getData();

}

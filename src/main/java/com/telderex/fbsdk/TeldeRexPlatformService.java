/*
 * Retrofit description of the platform's HTTP API, with paths relative to the base URL of the
 * Retrofit instance. Password login, vendor-token login with a channel number, order creation and
 * the order result report send form fields; token refresh and the order check send none. The login
 * calls answer with a TokenReception, pay with an OrderInfoReception holding the order info, and
 * the two order endpoints with an untyped body.
 */
package com.telderex.fbsdk;

import com.telderex.fbsdk.reception.OrderInfoReception;
import com.telderex.fbsdk.reception.TokenReception;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface TeldeRexPlatformService {
    @FormUrlEncoded
    @POST("login")
    Call<TokenReception> login(@Field("username") String username, @Field("password") String password);

    @POST("refreshtoken")
    Call<TokenReception> refreshtoken();

    @FormUrlEncoded
    @POST("thirdlogin")
    Call<TokenReception> thirdlogin(@Field("token") String token, @Field("channel") int channel);

    @FormUrlEncoded
    @POST("pay")
    Call<OrderInfoReception> pay(@Field("productId") String productId, @Field("productName") String productName,
                                 @Field("totalAmount") int totalAmount, @Field("payMethod") int payMethod);

    @FormUrlEncoded
    @POST("orderResult")
    Call<Object> orderResult(@Field("orderInfo") String orderInfo);

    @GET("checkOrderResult")
    Call<Object> checkOrderResult();
}

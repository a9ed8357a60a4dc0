/*
 * Declares the backend's endpoints as Retrofit suspend functions, which ApiClient.create turns
 * into calls. Each returns the raw Response, so an HTTP error status does not throw; callers check
 * isSuccessful and then the body's status string, as RegistrationPresenter does. I/O failures such
 * as NoConnectivityException still throw. All but updateProfile are form-encoded POSTs whose
 * @Field names are the server's form keys.
 */
package com.renladex.brokart.webservice

import com.renladex.brokart.ui.cart.ListCartResponse
import com.renladex.brokart.ui.cart.RemoveCartResponse
import com.renladex.brokart.ui.cms.CmsResponse
import com.renladex.brokart.ui.entryCode.EntryCodeResponse
import com.renladex.brokart.ui.forgotpassword.ForgotPasswordResponse
import com.renladex.brokart.ui.home.data.CategoryResponse
import com.renladex.brokart.ui.login.LoginResponse
import com.renladex.brokart.ui.order.OrderListResponse
import com.renladex.brokart.ui.otp.UserValidationResponse
import com.renladex.brokart.ui.placeOrder.OrderSummaryResponse
import com.renladex.brokart.ui.productDetails.ProductDetailResponse
import com.renladex.brokart.ui.productList.ProductListResponse
import com.renladex.brokart.ui.profile.ProfileResponse
import com.renladex.brokart.ui.register.CreateAccountResponse
import com.renladex.brokart.ui.search.SearchResponse
import com.renladex.brokart.ui.wishList.WishListResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every call sends ApiClient.AUTH_KEY in the Auth-Key header and the language id (stored
 * language + 1) as "language". Replies carrying only status and message use EntryCodeResponse.
 */
interface ApiInterface {

    /**
     * Checks an entry code; the reply is the plain status-and-message type.
     */
    @FormUrlEncoded
    @POST("verifyEntryCode")
    suspend fun verifyEntryCode(@Header("Auth-Key") authKey: String, @Field("entry_code") code: String): Response<EntryCodeResponse>

    /**
     * The reply's data is what RegistrationPresenter hands to onRegistrationSuccess.
     */
    @FormUrlEncoded
    @POST("createAccount")
    suspend fun createAccount(
        @Header("Auth-Key") authKey: String, @Field("name") name: String, @Field("phone_number") phoneNumber: String,
        @Field("password") password: String, @Field("language") language: Int
    ): Response<CreateAccountResponse>

    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Header("Auth-Key") authKey: String, @Field("phone_number") phoneNumber: String,
        @Field("password") password: String, @Field("language") language: Int
    ): Response<LoginResponse>

    /**
     * Only a phone number is needed; the forgot-password screen then opens the OTP screen with
     * otp_type 2.
     */
    @FormUrlEncoded
    @POST("forgotPassword")
    suspend fun forgotPassword(
        @Header("Auth-Key") authKey: String, @Field("phone_number") phoneNumber: String, @Field("language") language: Int
    ): Response<ForgotPasswordResponse>

    /**
     * otp_type is the value OtpValidationActivity received: 1 for a new account, 2 for forgot
     * password.
     */
    @FormUrlEncoded
    @POST("userVerification")
    suspend fun userVerification(
        @Header("Auth-Key") authKey: String, @Field("phone_number") phoneNumber: String, @Field("otp") otp: String,
        @Field("user_id") userId: String, @Field("otp_type") otpType: Int, @Field("language") language: Int
    ): Response<UserValidationResponse>

    /**
     * Needs both phone number and user id; success leads the OTP screen to hide the resend link
     * and restart its countdown.
     */
    @FormUrlEncoded
    @POST("resendOtp")
    suspend fun resendOtp(
        @Header("Auth-Key") authKey: String, @Field("phone_number") phoneNumber: String,
        @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<EntryCodeResponse>

    @FormUrlEncoded
    @POST("updateToken")
    suspend fun updateToken(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("token") token: String
    ): Response<EntryCodeResponse>

    @FormUrlEncoded
    @POST("getCategoryList")
    suspend fun getCategoryList(@Header("Auth-Key") authKey: String, @Field("language") language: Int): Response<CategoryResponse>

    @FormUrlEncoded
    @POST("getProductList")
    suspend fun getProductList(
        @Header("Auth-Key") authKey: String, @Field("category_id") categoryId: String,
        @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<ProductListResponse>

    @FormUrlEncoded
    @POST("getProductDetails")
    suspend fun getProductDetails(
        @Header("Auth-Key") authKey: String, @Field("product_id") productId: String,
        @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<ProductDetailResponse>

    /**
     * quantity is sent as text, not as a number.
     */
    @FormUrlEncoded
    @POST("addToCart")
    suspend fun addToCart(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("product_id") productId: String,
        @Field("quantity") quantity: String, @Field("language") language: Int
    ): Response<EntryCodeResponse>

    @FormUrlEncoded
    @POST("listCart")
    suspend fun listCart(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<ListCartResponse>

    /**
     * The reply type is the full cart listing rather than the status-only type used by addToCart.
     */
    @FormUrlEncoded
    @POST("updateCart")
    suspend fun updateCart(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("product_id") productId: String,
        @Field("quantity") quantity: String, @Field("cart_id") cartId: String, @Field("language") language: Int
    ): Response<ListCartResponse>

    /**
     * Identifies the cart line by cart_id together with user_id.
     */
    @FormUrlEncoded
    @POST("removeFromCart")
    suspend fun removeFromCart(
        @Header("Auth-Key") authKey: String, @Field("cart_id") cartId: String,
        @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<RemoveCartResponse>

    /**
     * Adds by product id; removal below also needs the wish-list id.
     */
    @FormUrlEncoded
    @POST("addToWishList")
    suspend fun addToWishList(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String,
        @Field("product_id") productId: String, @Field("language") language: Int
    ): Response<EntryCodeResponse>

    /**
     * wish_list_id is an Int while product_id is a String; both are written into the form as plain
     * text.
     */
    @FormUrlEncoded
    @POST("removeFromWishList")
    suspend fun removeFromWishList(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("product_id") productId: String,
        @Field("wish_list_id") wishListId: Int, @Field("language") language: Int
    ): Response<EntryCodeResponse>

    @FormUrlEncoded
    @POST("getWishList")
    suspend fun getWishList(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<WishListResponse>

    @FormUrlEncoded
    @POST("search")
    suspend fun search(
        @Header("Auth-Key") authKey: String, @Field("keyword") keyword: String,
        @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<SearchResponse>

    @FormUrlEncoded
    @POST("orderSummary")
    suspend fun orderSummary(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<OrderSummaryResponse>

    /**
     * Every order detail is a string field, and the reply is only status and message.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    suspend fun placeOrder(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("slot_id") slotId: String,
        @Field("delivery_address") deliveryAddress: String, @Field("pincode") pinCode: String,
        @Field("delivery_type") deliveryType: String, @Field("language") language: Int
    ): Response<EntryCodeResponse>

    @FormUrlEncoded
    @POST("getOrderList")
    suspend fun getOrderList(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String?, @Field("language") language: Int
    ): Response<OrderListResponse>

    /**
     * The profile read shares ProfileResponse with updateProfile, whose multipart body is
     * assembled by the caller.
     */
    @FormUrlEncoded
    @POST("profile")
    suspend fun profile(
        @Header("Auth-Key") authKey: String, @Field("user_id") userId: String, @Field("language") language: Int
    ): Response<ProfileResponse>

    /** Multipart form: user_id, name, phone_number, address, pincode and an optional image. */
    @POST("updateProfile")
    suspend fun updateProfile(
        @Header("Auth-Key") authKey: String, @Body body: RequestBody, @Query("language") language: Int
    ): Response<ProfileResponse>

    @FormUrlEncoded
    @POST("cms")
    suspend fun cms(
        @Header("Auth-Key") authKey: String, @Field("cms_type") type: Int, @Field("language") language: Int
    ): Response<CmsResponse>
}

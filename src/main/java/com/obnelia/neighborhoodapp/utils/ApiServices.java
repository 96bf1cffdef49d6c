/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit turns each method into a
 * request whose relative path is resolved against the configured base URL, and each returns a
 * Call<ReturnReslut> that the caller executes or enqueues. @Path values are substituted into the
 * URL and @Query values become query parameters. Methods marked @FormUrlEncoded send their @Field
 * arguments as a form body. For List arguments Retrofit repeats the key once per element, and null
 * @Query or @Field values are left out.
 */
package com.obnelia.neighborhoodapp.utils;

import com.obnelia.neighborhoodapp.beans.ReturnReslut;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiServices {

    @GET("user/info")
    Call<ReturnReslut> getUserInfo();

    /**
     * The id replaces {id} in the path, URL-encoded; a null id makes Retrofit throw
     * IllegalArgumentException when the call is built.
     */
    @GET("zh/activity/info/{id}")
    Call<ReturnReslut> getNotifyDetail(@Path("id") String id);

    /**
     * Form-encoded PUT; any of photo, name or email passed as null is omitted from the body.
     */
    @FormUrlEncoded
    @PUT("user/info")
    Call<ReturnReslut> modifyUserInfo(@Field("photo") String photo, @Field("name") String name, @Field("email") String mail);


    @GET("zh/complaint/info/{serviceId}")
    Call<ReturnReslut>getComplaintDetailByID(@Path("serviceId") String serviceId);

    @GET("zh/service/info/{serviceId}")
    Call<ReturnReslut> getServiceDetailByID(@Path("serviceId") String serviceId);

    @GET("zh/service/chargeStandard")
    Call<ReturnReslut> getChargeInfo(@Query("projectId") String projectId);


    /**
     * The int ratings are sent as decimal text, and each pics entry becomes its own pics field,
     * for example two URLs give pics=a&pics=b.
     */
    @FormUrlEncoded
    @POST("zh/service/evaluate")
    Call<ReturnReslut> serviceEvaluate(@Field("serviceId") String serviceId, @Field("assess") int assess, @Field("attitude") int attitude, @Field("responseTime") int responseTime, @Field("desc") String description, @Field("pics") List<String> serviceurls);

    /*
        * 投诉评价
        * */
    @FormUrlEncoded
    @POST("zh/complaint/evaluate")
    Call<ReturnReslut> complaintEvaluate(@Field("serviceId") String serviceId, @Field("satisfaction") int satisfaction, @Field("assessDesc") String description, @Field("pics") List<String> pics);

    /**
     * projects is a List here, so two ids give projects=x&projects=y, whereas getComplaintList and
     * getServicesList send one projects string; status in those two repeats the same way.
     */
    @GET("zh/activity/list")
    Call<ReturnReslut> getNotifyList(@Query("dateTime") long dateTime, @Query("offset") int offset, @Query("size") int size, @Query("back") int back, @Query("projects") List<String> projects);

    @GET("zh/complaint/list")
    Call<ReturnReslut> getComplaintList(@Query("dateTime") long dateTime, @Query("offset") int offset, @Query("size") int size, @Query("back") int back, @Query("projects") String projects, @Query("status") List<Integer> status);

    @GET("zh/service/list")
    Call<ReturnReslut> getServicesList(@Query("dateTime") long dateTime, @Query("offset") int offset, @Query("size") int size, @Query("back") int back, @Query("projects") String projects, @Query("status") List<Integer> status);

    @FormUrlEncoded
    @POST("zh/user/login")
    Call<ReturnReslut> loginIn(@Field("telephone") String phone, @Field("password") String password, @Field("channelId") String channelId, @Field("deviceType") int deviceType);

    @POST("zh/user/logout")
    Call<ReturnReslut> loginOut();

    @FormUrlEncoded
    @POST("msgCode/send")
    Call<ReturnReslut> sendMsgCode(@Field("telephone") String phone, @Field("userType") int userType, @Field("validate") int validate);

    @GET("user/sendCode")
    Call<ReturnReslut> sendLoginCode(@Query("telephone") String phone);

    //登陆验证码
    @FormUrlEncoded
    @POST("msgCode/validate")
    Call<ReturnReslut> validateMsgCode(@Field("telephone") String phone, @Field("userType") int userType, @Field("msgCode") String msgCode,
                                       @Field("deviceType") int deviceType, @Field("channelId") String channelId, @Field("isCreate") int isCreate);

    //密码验证
    @FormUrlEncoded
    @POST("zh/user/password")
    Call<ReturnReslut> validatePassword(@Field("password") String password);

    //修改密码
    @FormUrlEncoded
    @PUT("zh/user/password")
    Call<ReturnReslut> modifyPassword(@Field("password") String password);

    /**
     * Multipart POST: sign travels as a query parameter, while the file travels as a multipart
     * part that the caller builds.
     */
    @Multipart
    @POST("YOUR_APP_ID/YOUR_BUCKET/0")
    Call<ReturnReslut> updatePic(@Query("sign") String sign, @Part MultipartBody.Part filecontent);


    @GET("user/sign")
    Call<ReturnReslut> getSign();

    /**
     * reserveTime is a long sent as decimal text; pics repeats per URL, like the evaluate and
     * complaint calls.
     */
    @FormUrlEncoded
    @POST("zh/service/application")
    Call<ReturnReslut> servicesApplication(@Field("projectId") String projectId, @Field("type") int type, @Field("projectType") int projectType, @Field("address") String address, @Field("desc") String desc, @Field("reserveType") int reserveType, @Field("reserveTime") long time, @Field("pics") List<String> urlList);

    @FormUrlEncoded
    @POST("zh/complaint/application")
    Call<ReturnReslut> complaintApplication(@Field("projectId") String projectId, @Field("desc") String desc, @Field("pics") List<String> pics);

    @GET("zh/project/list")
    Call<ReturnReslut> getNeighborhoodList(@Query("related") int related, @Query("detail") int detail);

    @GET("zh/project/building/list")
    Call<ReturnReslut> getBuildingList(@Query("projectId") String projectId);

    @GET("inspection/point/list")
    Call<ReturnReslut> getNFCPointList(@Query("status") int status);

    @FormUrlEncoded
    @POST("zh/project/house")
    Call<ReturnReslut> addBuildingAndRoomNO(@Field("buildingId") String buildingId, @Field("houseId") String houseId);

    @FormUrlEncoded
    @POST("zh/project/add")
    Call<ReturnReslut> addNeighborhood(@Field("projectId") String projectId);

    /**
     * unit is sent as a decimal query value alongside the building id.
     */
    @GET("zh/project/house/list")
    Call<ReturnReslut> getRoomNOList(@Query("buildingId") String buildingId, @Query("unit") int unit);

    /**
     * Same path as getRoomNOList but PUT, so the verb alone decides between reading the room list
     * and updating the binding identified by id.
     */
    @FormUrlEncoded
    @PUT("zh/project/house/list")
    Call<ReturnReslut> updateBuildingAndRoomNO(@Field("id") String id,@Field("buildingId") String buildingId, @Field("houseId") String houseId);
    @DELETE("zh/project/delete/{projectId}")
    Call<ReturnReslut>deleteNeighborhood(@Path("projectId") String id);

    @GET("zh/yellowPage/list")
    Call<ReturnReslut> getContactPropertyList(@Query("projects") List<String>projects);

    @GET("addressBook/list")
    Call<ReturnReslut> getContactList();

}

/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method posts a multipart form, built
 * by the caller as a list of parts, to a PHP script relative to the client's base URL, and returns
 * a Call that the caller runs or queues. memberToken sends no token, while every other method also
 * puts a token in a request header. Replies are parsed into RequestObjectResult or into
 * RequestTypeResult wrapping the typed payload, such as a list of MessageBookGroup or one
 * MessageSend.
 */
package com.calvovio.tccall.Interface;

import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageBookGroup;
import com.calvovio.tccall.message.data.MessageSend;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.models.RequestTypeResult;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit builds the implementation at runtime from these annotations, so each method name maps
 * to one endpoint and one reply type.
 */
public interface ApiService {
    /**
     * This is the header name for every token-bearing method, so renaming it changes the header on
     * all eight authenticated requests at once.
     */
    String authTokenName = "Token";

    // 회원 인증 토큰 가져오기
    @Multipart
    @POST("member_tk.php")
    Call<RequestObjectResult> memberToken(
            @Part ArrayList<MultipartBody.Part> partList
    );

    // 문자 폼 그룹 목록
    @Multipart
    @POST("message_book_group_list.php")
    Call<RequestTypeResult<ArrayList<MessageBookGroup>>> messageBookGroupList(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 문자 폼 종류 목록
    @Multipart
    @POST("message_book_address_list.php")
    Call<RequestTypeResult<ArrayList<MessageBookAddress>>> messageBookAddressList(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 문자 발송 정보 가져오기
    @Multipart
    @POST("message_send_get.php")
    Call<RequestTypeResult<MessageSend>> messageSendGet(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 문자 발송 정보 목록 가져오기
    @Multipart
    @POST("message_send_list.php")
    Call<RequestTypeResult<ArrayList<MessageSend>>> messageSendList(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 문자 발송 정보 카운트 가져오기
    @Multipart
    @POST("message_send_count.php")
    Call<RequestObjectResult> messageSendCount(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 문자 발송 정보 상태 저장
    @Multipart
    @POST("message_send_set.php")
    Call<RequestObjectResult> messageSendSet(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 자동 문자 전송 시작 플래그 저장
    @Multipart
    @POST("message_resend_set.php")
    Call<RequestObjectResult> messageResendSet(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );

    // 자동 문자 항목 가져오기
    @Multipart
    @POST("message_resend_group.php")
    Call<RequestObjectResult> messageResendGroup(
            @Part ArrayList<MultipartBody.Part> partList,
            @Header(authTokenName) String token
    );
}

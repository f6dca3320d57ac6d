/*
 * Declares the Retrofit calls made to the server: listing and creating projects, listing a
 * project's images, fetching the device account and uploading a file. Each returns a Call, which
 * the share upload service runs synchronously with execute.
 */
package com.zenderix.projectpix.retrofit;

import com.zenderix.projectpix.model.BlobImage;
import com.zenderix.projectpix.model.BlobProject;
import com.zenderix.projectpix.model.CameraDeviceAccount;
import com.zenderix.projectpix.model.result.ImagePostResult;
import com.zenderix.projectpix.model.result.PostCreateBlobProjectResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PixClient
{
    @GET("/api/BlobProject")
    Call<BlobProject[]> getBlobProjects();
    @FormUrlEncoded
    @POST("/api/BlobProject")
    Call<PostCreateBlobProjectResult> createBlobProject(@Field("name") String projectname);

    @GET("/api/BlobProjectImage")
    Call<BlobImage[]> getBlobProjectImages(@Query("path") String blobpath);

    @GET
    Call<CameraDeviceAccount> getAccount(@Url String url, @Query("deviceidentifier") String deviceidentifier, @Query("version") String version);

    /**
     * Sends projectpath as a text part and the file as a separate part that carries its own name
     * and content type.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/UploadImage")
    Call<ImagePostResult> uploadBlobImage(@Part("projectpath") RequestBody projectpath, @Part MultipartBody.Part file);
}

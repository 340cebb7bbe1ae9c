/*
 * Uploads images to Alibaba Cloud OSS and reports each item's public URL through the abstract
 * uploadCallback, which a subclass implements. Each upload method builds a fresh OSS client whose
 * credential provider fetches temporary credentials from the app's server with a synchronous POST.
 * Each method then queues one asynchronous put per list item. Each result comes back through
 * uploadCallback with the item's list index: the URL on success, null on failure. Object keys come
 * from getPutObjectRequest, which places each file under a date folder with a random hashed name.
 */
package com.zentafen.library.utils;

import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.AliAuthRes;
import com.zentafen.library.entity.Result;
import com.zentafen.library.network.OkHttpManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class OssUploadUtils {
    private final String END_POINT = "oss-us-west-1.aliyuncs.com";

    /**
     * Called with the item's position in the input list. imgPath is the public URL, or null when
     * the put failed. Puts run concurrently, so calls can arrive in any order, and only the index
     * ties a result to its item.
     */
    public abstract void uploadCallback(String imgPath, int index);

    /**
     * A new client, with its own credential provider, is built for every upload batch. The SDK
     * asks the provider for credentials when it needs them, and the provider answers with a
     * blocking network call.
     */
    private OSS getOss() {
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                String urlOssToken = Tools.getCompleteUrl(Constants.FIND_OSS_BUCKET_URL);
                // The request body is built from this empty map, so it is the JSON text "{}".
                Map<String, String> map = new HashMap<>();
                OkHttpManager okHttpManager = new OkHttpManager();
                Result result = okHttpManager.postSync(urlOssToken, new Gson().toJson(map));
                // The response carries temporary credentials, so only the outcome is logged
                UIHelper.log("tag：findOssBucket--success：" + result.isSuccess());
                // Stays null unless the call succeeded with code 200 and non-empty data
                // (StringUtils.isEmpty also treats the text "null" as empty); in those cases null
                // is what the SDK gets back.
                OSSFederationToken token = null;
                if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                    AliAuthRes dto = new Gson().fromJson(result.getData(), AliAuthRes.class);
                    String accessKeyId = dto.getAccessKeyId();
                    String expiration = dto.getExpiration();
                    String accessKeySecret = dto.getAccessKeySecret();
                    String securityToken = dto.getSecurityToken();
                    token = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                }
                return token;
            }
        };
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds, so 20 * 1000 is 20 seconds.
        conf.setConnectionTimeout(20 * 1000); // 连接超时
        conf.setSocketTimeout(20 * 1000); // socket超时
        conf.setMaxConcurrentRequest(9); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        return new OSSClient(App.mContext, END_POINT, provider, conf);
    }

    /**
     * 阿里云OSS接口
     */
    public void uploadImgPath(List<String> dataList) {
        OSS oss = getOss();
        for (int i = 0; i < dataList.size(); i++) {
            String fileUrl = dataList.get(i);
            // Entries that already start with "http" count as uploaded. They are passed straight
            // back with their index, synchronously inside this loop, so they can reach
            // uploadCallback before any queued put finishes.
            if (fileUrl.startsWith("http")) {
                uploadCallback(fileUrl, i);
                continue;
            }
            // Copied into a final local because the anonymous callback runs later and must capture
            // this iteration's position, not the loop variable.
            final int index = i;
            PutObjectRequest put = getPutObjectRequest(fileUrl);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // The public URL is a fixed host prefix plus the object key built in
                    // getPutObjectRequest, so changing the key layout changes the returned URLs
                    // too.
                    String uploadImageUrl = "http://img.photos.example/" + request.getObjectKey();
                    UIHelper.log("上传OSS成功:" + uploadImageUrl);
                    uploadCallback(uploadImageUrl, index);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // Only one of the two exceptions is logged: the client-side message when
                    // present, otherwise the service exception's string form.
                    UIHelper.log("上传OSS失败:" + (clientException != null ? clientException.getMessage() : String.valueOf(serviceException)));
                    // A null path marks the failure for this index, so callers must handle null.
                    uploadCallback(null, index);
                }
            });
        }
    }

    /**
     * Same flow as uploadImgPath, but every Uri is uploaded; there is no skip for entries that are
     * already remote.
     */
    public void uploadImgUri(List<Uri> uriList) {
        OSS oss = getOss();
        for (int i = 0; i < uriList.size(); i++) {
            final int index = i;
            Uri uri = uriList.get(i);
            PutObjectRequest put = getPutObjectRequest(uri);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String uploadImageUrl = "http://img.photos.example/" + request.getObjectKey();
                    UIHelper.log("上传OSS成功:" + uploadImageUrl);
                    uploadCallback(uploadImageUrl, index);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    UIHelper.log("上传OSS失败:" + (clientException != null ? clientException.getMessage() : String.valueOf(serviceException)));
                    uploadCallback(null, index);
                }
            });
        }
    }

    /**
     * Same flow again for File objects; every file is uploaded and reported by its index.
     */
    public void uploadImgFile(List<File> fileList) {
        OSS oss = getOss();
        for (int i = 0; i < fileList.size(); i++) {
            final int index = i;
            File file = fileList.get(i);
            PutObjectRequest put = getPutObjectRequest(file);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    String uploadImageUrl = "http://img.photos.example/" + request.getObjectKey();
                    UIHelper.log("上传OSS成功:" + uploadImageUrl);
                    uploadCallback(uploadImageUrl, index);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    UIHelper.log("上传OSS失败:" + (clientException != null ? clientException.getMessage() : String.valueOf(serviceException)));
                    uploadCallback(null, index);
                }
            });
        }
    }

    /**
     * The String and Uri overloads only turn their input into a File and defer to the File
     * overload, which builds the key.
     */
    public PutObjectRequest getPutObjectRequest(String filePath) {
        return getPutObjectRequest(new File(filePath));
    }

    public PutObjectRequest getPutObjectRequest(Uri uri) {
        // Resolving the Uri to a filesystem path is left to Tools; the SDK later reads the file at
        // that path.
        String filePath = Tools.getPathForUri(uri);
        return getPutObjectRequest(new File(filePath));
    }

    /**
     * Key layout is senior/<yyyyMMdd>/Android/<md5 of a random UUID><extension>. The random UUID
     * keeps two files with the same name, uploaded on the same day, from sharing a key.
     */
    public PutObjectRequest getPutObjectRequest(File file) {
        String filePath = file.getAbsolutePath();
        String date = getFolderDate();
        String randnum = UUID.randomUUID().toString();
        // The extension keeps its dot and is taken from the file name, so a dot in a folder name
        // is not used; a name with no dot gives the key no extension.
        int dot = file.getName().lastIndexOf(".");
        String ext = dot >= 0 ? file.getName().substring(dot) : "";
        String objectKey = new StringBuffer().append("senior").append("/")
                .append(date).append("/")
                .append("Android").append("/")
                .append(Tools.md5(randnum)).append(ext).toString();
        // The arguments are the fixed bucket name, then the key, then the local path the SDK reads
        // the bytes from.
        return new PutObjectRequest("odatings", objectKey, filePath);
    }

    /**
     * Builds the folder as year, two-digit month and two-digit day with no separators, using the
     * device's default time zone. Calendar.MONTH is zero-based, hence the + 1. Single digits get a
     * leading zero, so month 3 becomes "03" while 11 stays "11".
     */
    private String getFolderDate() {
        Calendar calendar = Calendar.getInstance();
        StringBuffer dateSB = new StringBuffer();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        dateSB.append(calendar.get(Calendar.YEAR)).
                append(month >= 10 ? month : ("0" + month)).
                append(day >= 10 ? day : ("0" + day));
        return dateSB.toString();
    }
}

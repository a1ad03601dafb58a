/*
 * Moves files between the device and HTTP file servers. Downloads go either through a blocking GET
 * in download(), which can decrypt the body with a given password and re-encrypt it with the local
 * private-space password, or through Ion with progress reporting. Uploads send one local file as
 * multipart part "file0" together with every entry of a FileSysParam. They then read the first
 * entry of the "fileList" array in the JSON reply and report its URL either to an
 * UploadStatusListener or as a return value. FileSysParam is a multi-valued parameter map that
 * also stores the local path and the type that selects which server domain receives the upload.
 */
package com.zendania.dataprovider.storage.filesys;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.zendania.Application;
import com.zendania.LinxunApplication;
import com.zendania.dataprovider.DownloadResult;
import com.zendania.dataprovider.ResponseResult;
import com.zendania.network.NetworkException;
import com.zendania.network.NetworkHelper;
import com.zendania.network.ResponseListener;
import com.zendania.util.AESCrypt;
import com.zendania.util.IOUtils;
import com.zendania.util.ServerAddressManager;
import com.zendania.util.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件存储管理类，管理上传下载文件操作等。
 */
public class VICFileStorage {

    /**
     * Passes a null listener, so the download runs on the calling thread. The DownloadResult is
     * dropped and any exception is only printed, leaving the caller with no indication of success.
     */
    public static void downloadResourceDirectly(String downloadUrl,
            String destFilePath, String pwd, Integer issec) {
        try {
            VICFileStorage.downloadResouse(downloadUrl, destFilePath, pwd,
                    issec, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a listener, download() runs on a new thread and the outcome is posted back through
     * LinxunApplication.mainThreadHandler. Without one, the call blocks the caller and the result
     * is discarded. An empty or null URL calls onFailure(0, "") at once on the caller's thread, or
     * does nothing when there is no listener.
     */
    public static void downloadResouse(final String downloadUrl,
            final String destFilePath, final String pwd, final Integer issec,
            final ResponseListener listener) {
        if (!TextUtils.isEmpty(downloadUrl)) {

            // Built before branching, so a null destFilePath makes the File constructor throw a
            // NullPointerException here.
            final File file = new File(destFilePath);
            if (listener != null) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // download() returns null for a network exception, a non-200 status, a
                        // missing entity or a failure while writing; each of these becomes
                        // onFailure below.
                        final DownloadResult result = download(downloadUrl,
                                file, pwd, issec);
                        // Callbacks are posted through the handler instead of being invoked on the
                        // worker thread, so listener code runs wherever that handler's looper
                        // lives.
                        LinxunApplication.mainThreadHandler
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result != null) {
                                            listener.onResponse(result);
                                        } else {
                                            // Code 0 and an empty message are the same for every
                                            // failure cause, so the listener cannot tell them
                                            // apart.
                                            listener.onFailure(0, "");
                                        }
                                    }
                                });

                    }

                };
                thread.start();
            } else {
                download(downloadUrl, file, pwd, issec);
            }
        } else {
            if (listener != null) {
                listener.onFailure(0, "");
            }
        }

    }

    /**
     * 下载文件，并获取下载进度
     * 
     * @param fileUrl
     *            远程地址 为http url
     * @param destFilePath
     *            本地存储路径，绝对路径
     * @param progressCallback
     *            进度回调
     * @param back
     *            线程后台回调
     */
    public static void downloadWithProcess(String fileUrl, String destFilePath,
            ProgressCallback progressCallback, FutureCallback<File> back) {
        // Ion streams the response straight into destFilePath, feeds progressCallback while bytes
        // arrive, and delivers the written File or the exception to back. It always uses the
        // Application context rather than one supplied by the caller.
        Ion
                .with(Application.getContext())
                .load(fileUrl)
                .progress(progressCallback)
                .write(new File(destFilePath))
                .setCallback(back);
    }

    /**
     * Uploads the local file for a multi-size picture. On success it reports a three-part string
     * "url,middle,small" built from the first fileList entry. An empty local path sends nothing
     * and never calls the listener.
     */
    public static void upLoadResouseProduceMultiPicture(Context context,
            FileSysParam param, final UploadStatusListener listener) {
        if (!TextUtils.isEmpty(param.getResLocalPath())) {

            File uploadFile = new File(param.getResLocalPath());
            uploadFile.length();
            Ion.with(context, param.getFileSysAddress())
                    .setMultipartFile("file0", uploadFile)
                    .setMultipartParameters(param.getParams()).asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A null listener means the request is still sent but its reply is
                            // ignored.
                            if (listener != null) {
                                if (e != null) {
                                    listener.onFailed(e);
                                } else {
                                    try {
                                        JSONObject resultJson = new JSONObject(
                                                result);
                                        // getJSONArray and getString throw JSONException when a
                                        // key is missing, which lands in the catch below. The
                                        // fallbacks that follow therefore only cover keys that are
                                        // present but empty.
                                        JSONArray urls = resultJson
                                                .getJSONArray("fileList");
                                        if (urls.length() > 0) {
                                            JSONObject urlsjson = urls
                                                    .getJSONObject(0);
                                            String src = urlsjson
                                                    .getString("url");
                                            String middleUrl = urlsjson
                                                    .getString("middleUrl");
                                            String smallUrl = urlsjson
                                                    .getString("smallUrl");
                                            // The result always has three comma-separated parts,
                                            // with the full URL standing in for any empty variant.
                                            // For example, url "a", middleUrl "" and smallUrl "c"
                                            // give "a,a,c".
                                            String returnUrls = src + ",";
                                            if (!TextUtils
                                                    .isEmpty(middleUrl)) {
                                                returnUrls += middleUrl + ",";
                                            }else {
                                                returnUrls += src + ",";
                                            }
                                            if (!TextUtils.isEmpty(smallUrl)) {
                                                returnUrls += smallUrl;
                                            }else{
                                                returnUrls += src ;
                                            }
                                            listener.onCompleted(returnUrls);
                                        } else {
                                            listener.onFailed(e);
                                        }
                                    } catch (JSONException e1) {
                                        listener.onFailed(e);
                                        e1.printStackTrace();
                                    }
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Blocking form of the multi-size upload that reports progress through progressCallback. It
     * returns the "url,middle,small" string, or "" when the path is empty, fileList is empty, or
     * any exception occurs; exceptions are swallowed without logging.
     */
    public static String upLoadResouseProduceMultiPictureSync(
            Context context, FileSysParam param,
            final ProgressCallback progressCallback) {
        String result = "";
        if (!TextUtils.isEmpty(param.getResLocalPath())) {

            File uploadFile = new File(param.getResLocalPath());
            Future<String> fileId = Ion.with(context, param.getFileSysAddress())
                    .uploadProgressHandler(progressCallback)
                    .setMultipartFile("file0", uploadFile)
                    .setMultipartParameters(param.getParams()).asString();
            try {
                // get() waits on the calling thread until Ion finishes the request or fails; a
                // failure throws and leaves result as "".
                String data = fileId.get();
                JSONObject resultJson = new JSONObject(data);
                JSONArray urls = resultJson.getJSONArray("fileList");
                if (urls.length() > 0) {
                    JSONObject urlsjson = urls.getJSONObject(0);
                    String src = urlsjson.getString("url");
                    String middleUrl = urlsjson.getString("middleUrl");
                    String smallUrl = urlsjson.getString("smallUrl");
                    String returnUrls = src + ",";
                    if (!TextUtils.isEmpty(middleUrl)) {
                        returnUrls += middleUrl + ",";
                    }else {
                        returnUrls += src + ",";
                    }
                    if (!TextUtils.isEmpty(smallUrl)) {
                        returnUrls += smallUrl;
                    }else {
                        returnUrls += src;
                    }
                    result = returnUrls;
                }

            } catch (Exception e) {

            }

        }
        return result;

    }

    /**
     * Same request and error handling as the multi-size variant, but only the "url" of the first
     * fileList entry is passed to onCompleted.
     */
    public static void upLoadResouse(Context context, FileSysParam param,
            final UploadStatusListener listener) {
        if (!TextUtils.isEmpty(param.getResLocalPath())) {

            File uploadFile = new File(param.getResLocalPath());
            Ion.with(context, param.getFileSysAddress())
                    .setMultipartFile("file0", uploadFile)
                    .setMultipartParameters(param.getParams()).asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (listener != null) {
                                if (e != null) {
                                    listener.onFailed(e);
                                } else {
                                    try {
                                        JSONObject resultJson = new JSONObject(
                                                result);
                                        JSONArray urls = resultJson
                                                .getJSONArray("fileList");
                                        if (urls.length() > 0) {
                                            JSONObject urlsjson = urls
                                                    .getJSONObject(0);
                                            String src = urlsjson.getString("url");
                                            listener.onCompleted(src);
                                        } else {
                                            listener.onFailed(e);
                                        }
                                    } catch (JSONException e1) {
                                        listener.onFailed(e);
                                        e1.printStackTrace();
                                    }
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Identical to upLoadResouse except that upload progress is also reported through
     * progressCallback.
     */
    public static void upLoadResouseWithProcess(Context context,
            FileSysParam param, final UploadStatusListener listener,
            final ProgressCallback progressCallback) {
        if (!TextUtils.isEmpty(param.getResLocalPath())) {

            File uploadFile = new File(param.getResLocalPath());
            Ion.with(context, param.getFileSysAddress())
                    .uploadProgressHandler(progressCallback)
                    .setMultipartFile("file0", uploadFile)
                    .setMultipartParameters(param.getParams()).asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (listener != null) {
                                if (e != null) {
                                    listener.onFailed(e);
                                } else {
                                    try {
                                        JSONObject resultJson = new JSONObject(
                                                result);
                                        JSONArray urls = resultJson
                                                .getJSONArray("fileList");
                                        if (urls.length() > 0) {
                                            JSONObject urlsjson = urls
                                                    .getJSONObject(0);
                                            String src = urlsjson.getString("url");
                                            listener.onCompleted(src);
                                        } else {
                                            listener.onFailed(e);
                                        }
                                    } catch (JSONException e1) {
                                        listener.onFailed(e);
                                        e1.printStackTrace();
                                    }
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Blocking single-URL upload that always uses the Application context. It returns the first
     * fileList "url", or "" when the path is empty, the list is empty, or an exception is thrown
     * and printed.
     */
    public static String uplaodResSync(FileSysParam param) {
        String result = "";
        if (!TextUtils.isEmpty(param.getResLocalPath())) {
            File uploadFile = new File(param.getResLocalPath());
            uploadFile.length();
            Future<String> fileId = Ion
                    .with(Application.getContext(), param.getFileSysAddress())
                    .setMultipartFile("file0", uploadFile)
                    .setMultipartParameters(param.getParams()).asString();
            try {
                String data = fileId.get();
                JSONObject resultJson = new JSONObject(data);
                JSONArray urls = resultJson.getJSONArray("fileList");
                if (urls.length() > 0) {
                    JSONObject urlsjson = urls.getJSONObject(0);
                    result = urlsjson.getString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Multi-valued request parameters: each key maps to a list of strings. getParams hands the
     * whole map to Ion as multipart fields, so the KEY_RES_LOCAL_PATHS and KEY_TYPE entries are
     * sent along with userId and token.
     */
    public static class FileSysParam {
        private static final String FILE_SYS_ADDRESS = "http://%1s/FileServer/upload";
        public static final String VALUE_AVATAR_TYPE = "avatar";
        public static final String VALUE_CHAT_TYPE = "chat";
        public static final String VALUE_COMMUNITY_TYPE = "community";
        public static final String VALUE_CLUB_COVER_TYPE = "clubCover";
        public static final String VALUE_CLUB_CHAT_TYPE = "clubActivity";
        public static final String VALUE_PRIVATE_BOX_TYPE = "privateBox";
        public  static final int NEEDMULIT = 1;
        public static final int NONEEDMULIT = 0;

        public static final String KEY_RES_LOCAL_PATHS = "localpaths";
        public static final String KEY_TYPE = "type";
        public static final String KEY_MIDDLE = "middle";
        public static final String KEY_SMALL = "small";
        public static final String KEY_ISMANY = "isMany";
        /**
         * The map is returned directly by getParams and get, so changes made through those
         * references alter this instance's request.
         */
        private Map<String, List<String>> resquestMaps = new HashMap<String, List<String>>();

        /**
         * Every instance starts with "userId" and "token" entries, which requires
         * Application.getContext() to be usable when the object is constructed.
         */
        public FileSysParam() {
            initParam();
        }

        private void initParam() {
            List<String> userId = new ArrayList<String>();
            userId.add(UserInfoUtil.getUserId(Application
                    .getContext()));
            // put replaces the whole list for a key, so a later put of "userId" overwrites this
            // value rather than adding to it.
            this.put("userId", userId);
            
            List<String> token = new ArrayList<String>();
            token.add("YOUR_FILE_SERVER_TOKEN");
            this.put("token", token);
            
        }

        /**
         * Sets both KEY_MIDDLE and KEY_SMALL to a single "1", replacing any earlier values for
         * those keys.
         */
        public void addMulitParam() {
            List<String> mulit = new ArrayList<String>();
            mulit.add("1");
            this.put(KEY_MIDDLE, mulit);
            List<String> small = new ArrayList<String>();
            small.add("1");
            this.put(KEY_SMALL, small);
        }

        /**
         * Sets KEY_ISMANY to a single "1", replacing any earlier value.
         */
        public void addClubMulitParam() {
            List<String> manys = new ArrayList<String>();
            manys.add("1");
            this.put(KEY_ISMANY, manys);
        }

        /**
         * Appends rather than replaces. Calling putParamValue("type", "chat") twice gives ["chat",
         * "chat"], and only the first element is read by getResLocalPath and getFileSysAddress.
         */
        public void putParamValue(String key, String value) {
            List<String> param = this.get(key);
            if (param != null) {
                param.add(value);
            } else {
                param = new ArrayList<String>();
                param.add(value);
                this.put(key, param);
            }
        }

        /**
         * Returns the first local path, or "" when the key is absent or its list is empty; every
         * upload method treats "" as nothing to upload.
         */
        public String getResLocalPath() {
            String path = "";
            List<String> params = get(KEY_RES_LOCAL_PATHS);
            if (params != null && params.size() > 0) {
                path = params.get(0);
            }

            return path;
        }

        public void put(String key, List<String> value) {
            resquestMaps.put(key, value);
        }

        public List<String> get(String key) {
            return resquestMaps.get(key);
        }

        /**
         * Chooses the domain from the first type value: community uses the bbs domain, clubCover
         * and clubActivity use the club domain, chat uses the chat domain, and any other value or
         * no type uses the default domain. For example, type ["clubActivity"] resolves through
         * getClubFsDomain().
         */
        public String getFileSysAddress() {
            String fileSystem = ServerAddressManager.getDefaultFsDomain();
            List<String> types = resquestMaps.get(KEY_TYPE);
            if (types != null && types.size() > 0) {
                String type = types.get(0);
                if (VALUE_COMMUNITY_TYPE.equals(type)) {
                    fileSystem = ServerAddressManager.getBbsFsDomain();
                } else if (VALUE_CLUB_COVER_TYPE.equals(type)
                        || VALUE_CLUB_CHAT_TYPE.equals(type)) {
                    fileSystem = ServerAddressManager.getClubFsDomain();
                } else if (VALUE_CHAT_TYPE.equals(type)) {
                    fileSystem = ServerAddressManager.getChatFsDomain();
                }
            }

            return String.format(FILE_SYS_ADDRESS, fileSystem);
        }

        public Map<String, List<String>> getParams() {

            return resquestMaps;
        }

    }

    /**
     * onCompleted receives a URL string, either a single URL or the comma-joined triple from the
     * multi-size uploads.
     */
    public interface UploadStatusListener {
        void onFailed(Exception e);

        void onCompleted(String fileId);

    }

    /**
     * Performs a blocking GET and writes the body to destFile. It returns a DownloadResult with
     * status OK, the source url and a file Uri only when the response is 200 with an entity and
     * the write succeeds; every other outcome returns null.
     */
    static DownloadResult download(String resourceUri, File destFile,
            String pwd, Integer issec) {
        DownloadResult status = null;
        NetworkHelper networkHelper = new NetworkHelper();
        HttpResponse resp;
        try {
            resp = networkHelper.performGet(resourceUri, null);
        } catch (NetworkException e) {

            // status is still null here, so a network exception is reported as a null result.
            return status;
        }
        HttpEntity ent = resp.getEntity();
        int respStatus = resp.getStatusLine().getStatusCode();
        // Any status other than 200, including other 2xx codes, skips this block and returns the
        // initial null.
        if (HttpStatus.SC_OK == respStatus) {

            status = new DownloadResult();

            if (ent != null) {
                try {
                    InputStream is = ent.getContent();
                    // Opening the stream creates or truncates destFile before anything is read, so
                    // a failure further down can leave an empty or partial file behind.
                    FileOutputStream out = new FileOutputStream(destFile);

                    // issec is unboxed for the comparison; only the value 1 selects the encrypted
                    // path.
                    if (issec == 1) {
                        // The whole body is buffered in memory because decryptbb takes the
                        // complete byte array, so memory use grows with the file size.
                        ByteArrayOutputStream bais = new ByteArrayOutputStream();
                        byte[] temp = new byte[8192];

                        while (true) {
                            int read = is.read(temp, 0, temp.length);
                            if (read == -1) {
                                break;
                            } else {
                                bais.write(temp, 0, read);
                            }
                        }

                        // The body is decrypted with the caller's pwd, then re-encrypted with the
                        // private-space password from UserInfoUtil, so the stored file is readable
                        // only with the local password.
                        byte[] resbyte = AESCrypt.decryptbb(pwd,
                                bais.toByteArray());
                        // 用本地密码加密文件
                        byte[] resbytelocalcrypt = AESCrypt.encryptbb(
                                UserInfoUtil
                                        .getPrivateSpacePwd(Application
                                                .getContext()), resbyte);
                        out.write(resbytelocalcrypt);
                        out.close();
                        bais.close();

                    } else {
                        // For any other issec value, the body is copied to the file unchanged.
                        IOUtils.writeTo(is, out);
                    }

                    // url and uri are filled in only after the write completes, so a returned
                    // result always points to a fully written file.
                    status.setStatus(ResponseResult.ResultStatus.OK);
                    status.url = resourceUri;
                    status.uri = Uri.fromFile(destFile);

                } catch (Exception e) {
                    // Any read, decrypt or write failure discards the partly built status and
                    // returns null.
                    return null;
                } finally {
                    try {
                        // Runs on every path that had an entity, releasing the response content;
                        // its own IOException is ignored so it cannot replace the method's result.
                        ent.consumeContent();
                    } catch (IOException e) {
                    }
                }
            } else {
                status = null;
            }
        }

        return status;
    }
}

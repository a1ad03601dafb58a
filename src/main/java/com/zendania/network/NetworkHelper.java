/*
 * Sends blocking HTTP requests through one Apache HttpClient, built lazily and reused by every
 * request method of the instance. Each public method builds a GET or POST and places the caller's
 * map entries as headers, form fields or a body. It then passes the request to execute, which
 * turns any thrown exception into a NetworkException; responses of any status come back unread.
 * getHttpClient builds the client on first use with HTTP/1.1, 20-second timeouts and http/https
 * schemes. performNewVersionPost picks the JSON fields for an api name through getJsonObjByApi and
 * sends them gzip-compressed.
 */
package com.zendania.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendania.common.LxLog;
import com.zendania.dataprovider.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Map key that postBody treats specially: its value becomes the JSON request body instead of a
     * header.
     */
    public final static String Post_Entity_Json_Data = "post-json-data";
    // Sets the socket timeout in milliseconds
    private static final int SO_TIMEOUT = 20 * 1000;
    /**
     * Time allowed to open the TCP connection; SO_TIMEOUT above bounds each wait for data once
     * connected.
     */
    private static final int CONNECTION_TIMEOUT = 20 * 1000;

    /**
     * Created once by getHttpClient and reused afterwards, so every request from this instance
     * shares its connection pool.
     */
    private HttpClient httpClient;

    /**
     * GET request; the given params are sent as request headers.
     * 
     * @return the http response
     * @throws NetworkException
     */
    public HttpResponse performGet(String url, HashMap<String, String> urlParams) throws NetworkException {

        LxLog.d(TAG, "performGet. url=" + url);

        HttpClient httpClient = getHttpClient();
        HttpGet method = new HttpGet(url);
        // accept zip for https
        method.setHeader("Accept-Encoding", "gzip");
        // A null or empty map just sends the GET with only the Accept-Encoding header. Entries are
        // sent as request headers, not query parameters, so the url must already carry any query
        // string. HashMap gives no fixed header order.
        if (null != urlParams) {
            Iterator<String> iter;
            if (!urlParams.isEmpty()) {
                for (iter = urlParams.keySet().iterator(); iter.hasNext();) {
                    String key = iter.next();
                    method.addHeader(key, urlParams.get(key));
                    LxLog.d(TAG, key + " = " + urlParams.get(key));
                }
            }
        }
        // The response may be gzip-encoded because of the header set above; nothing in this class
        // decodes it, so the reader of the entity must check Content-Encoding.
        return execute(httpClient, method);
    }

    /**
     * Plain GET without extra headers.
     * 
     * @param url
     * @return
     * @throws NetworkException
     */
    public HttpResponse performGet2(String url) throws NetworkException {

        LxLog.d(TAG, "performGet. url=" + url);
        HttpClient httpClient = getHttpClient();
        HttpGet method = new HttpGet(url);

        return execute(httpClient, method);

    }

    /**
     * Sends the map as an application/x-www-form-urlencoded body encoded in UTF-8, for example
     * {a=1, b=x y} becomes a=1&b=x+y in HashMap order.
     */
    public HttpResponse performPost(String url, HashMap<String, String> urlParams) throws NetworkException {

        LxLog.d(TAG, "performPost. url=" + url);
        HttpClient httpClient = getHttpClient();

        HttpPost method = new HttpPost(url);

        // here add the gzip header
        method.setHeader("Accept-Encoding", "gzip");
        LxLog.d(TAG, "https has be gziped!");

        List<NameValuePair> parameters = null;
        // The list stays null when the map is null or empty, and that null is what reaches
        // UrlEncodedFormEntity below.
        if (null != urlParams && !urlParams.isEmpty()) {
            parameters = new ArrayList<NameValuePair>();
            Iterator<String> iter = urlParams.keySet().iterator();

            while (iter.hasNext()) {
                String key = iter.next();
                String value = urlParams.get(key);
                LxLog.d(TAG, "performPost. parameter[" + key + "=" + value + "]");
                parameters.add(new BasicNameValuePair(key, value));
            }
        }

        // Naming UTF-8 here overrides the ISO-8859-1 default set in getHttpClient, so non-Latin-1
        // form values survive.
        try {
            method.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            LxLog.e(TAG, "performPost. ", e);
        }
        return execute(httpClient, method);
    }

    @SuppressWarnings("rawtypes")
    public HttpResponse postBody(String url, HashMap<String, String> urlParams) throws NetworkException,
            UnsupportedEncodingException {
        LxLog.d(TAG, "performPost. url=" + url);
        HttpClient httpClient = getHttpClient();

        HttpPost method = new HttpPost(url);
        // here add the gzip header
        method.setHeader("Accept-Encoding", "gzip");
        LxLog.d(TAG, "https has be gziped!");
        // Unlike performPost, entries become headers except one: the Post_Entity_Json_Data entry,
        // which becomes the body. Without that entry the POST goes out with no entity.
        if (null != urlParams && !urlParams.isEmpty()) {
            Iterator<String> iter = urlParams.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = urlParams.get(key);
                LxLog.d(TAG, "performPost. parameter[" + key + "=" + value + "]");
                // Content-Type is set only here, so a request without the JSON entry carries no
                // Content-Type unless the caller passes one as an ordinary header.
                if (key.equals(Post_Entity_Json_Data)) {

                    // Built with UTF-8 so the body keeps characters outside Latin-1.
                    StringEntity entity = new StringEntity(value, HTTP.UTF_8);
                    method.setEntity(entity);
                    method.setHeader("Content-Type", "application/json");
                } else {
                    // An ordinary entry with key Content-Type replaces the JSON one or is replaced
                    // by it, depending on HashMap iteration order, because setHeader overwrites.
                    method.setHeader(key, value);
                }
            }
        }
        // The method declares UnsupportedEncodingException because the StringEntity constructor
        // above can throw it; it is not caught here.
        return execute(httpClient, method);
    }

    /**
     * execute an http request.
     * 
     * @param client
     *            the client for http.
     * @param method
     *            the method request.
     * @return
     * @throws NetworkException
     */
    private HttpResponse execute(HttpClient client, HttpRequestBase method) throws NetworkException {

        HttpResponse response = null;
        try {
            // Blocks the calling thread until the response headers arrive or a timeout from
            // getHttpClient fires. Non-2xx statuses do not throw; the caller must inspect the
            // status line.
            response = client.execute(method);
        } catch (Exception e) {
            LxLog.e(TAG, "execute. " + e.getMessage());
            // The wrapping constructor leaves the status at NetworkException.UNKNOW_STATUS (-1),
            // so callers can tell transport failures from HTTP errors by that value.
            throw new NetworkException(e);
        }
        return response;
    }

    /**
     * Get HttpClient, set timeout..
     * 
     * @return httpClient
     */

    private HttpClient getHttpClient() {

        // Lazy creation: the first request builds the client and later calls return the cached
        // one.
        if (httpClient == null) {
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                // Default charset for entities that do not name one; performPost and postBody pass
                // UTF-8 explicitly to avoid it.
                HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
                // With this on, POSTs send Expect: 100-continue and wait briefly for the server
                // before streaming the body.
                HttpProtocolParams.setUseExpectContinue(params, true);

                // Limit in milliseconds for getting a pooled connection from the manager, separate
                // from the connect and read timeouts below.
                ConnManagerParams.setTimeout(params, 10000L);
                HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

                // 设置http https支持
                SchemeRegistry schReg = new SchemeRegistry();
                // Only these two schemes are registered, so a url with any other scheme fails in
                // execute and surfaces as a NetworkException.
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schReg.register(new Scheme("https", sf, 443));
                // The thread-safe manager lets the one cached client serve requests from several
                // threads at once.
                ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);

                httpClient = new DefaultHttpClient(conManager, params);
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback client is returned without being stored, so the field stays null
                // and the next call retries the full setup; it also lacks the timeouts set above.
                return new DefaultHttpClient();
            }
        }
        return httpClient;
    }

    /**
     * Sends a gzip-compressed JSON body whose fields depend on api. userid and sessionkey travel
     * as headers, not in the JSON. The url is used as given; api only selects fields. Returns null
     * if compressing the body throws an IOException.
     */
    public HttpResponse performNewVersionPost(String url, String api, RequestParams params) throws NetworkException {
        HttpClient httpClient = getHttpClient();
        HttpPost method = new HttpPost(url);
        // here add the gzip header
        method.setHeader("Accept-Encoding", "gzip");
        method.setHeader("Content-Type", "application/json");
        // Declares the body compression; it must match the GZIP step below or the server would
        // read compressed bytes as plain JSON.
        method.setHeader("Content-Encoding", "gzip");
        method.setHeader("userid", params.get("userid"));
        method.setHeader("sessionkey", params.get("sessionkey"));
        Gson gson = new Gson();
        JsonObject mJsonObject = getJsonObjByApi(api, params);
        StringEntity account = null;
        try {
            // The JSON text is encoded as UTF-8 before compression, independent of the client's
            // ISO-8859-1 default.
            account = new StringEntity(gson.toJson(mJsonObject), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        HttpResponse response = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The body is compressed fully in memory; closing the stream is needed before
            // toByteArray so the gzip trailer is written.
            GZIPOutputStream gzos = new GZIPOutputStream(baos);
            account.writeTo(gzos);
            gzos.close();
            byte[] gzippedBytes = baos.toByteArray();

            ByteArrayEntity bae = new ByteArrayEntity(gzippedBytes);
            method.setEntity(bae);

            // A NetworkException thrown by execute is not an IOException, so it passes out of this
            // method to the caller.
            response = execute(httpClient, method);
        } catch (IOException e) {
            e.printStackTrace();

        }
        return response;
    }

    /**
     * Maps an api name to the JSON object to send; an unrecognised name yields an empty object,
     * serialised as {}. Matching is exact, so names with and without a leading slash are different
     * keys.
     */
    private JsonObject getJsonObjByApi(String api, RequestParams mParams) {
        JsonObject mJsonObject = new JsonObject();
        if ((api.equals("/rest/3.3/friend/ban")) || (api.equals("/rest/3.3/friend/permit"))) {
            mJsonObject.addProperty("frdId", mParams.get("frdId"));
        } else if (api.equals("/rest/3.3/friend/entitle")) {
            mJsonObject.addProperty("frdId", mParams.get("frdId"));
            mJsonObject.addProperty("noteName", mParams.get("noteName"));
        } else if (api.equals("notifyUpdateUserAvatar")) {
            mJsonObject.addProperty("big_avatar", mParams.get("big_avatar"));
            mJsonObject.addProperty("avatarMiddle", mParams.get("avatarMiddle"));
            mJsonObject.addProperty("avatarSmall", mParams.get("avatarSmall"));
        } else if (api.equals("rest/3.3/user/auth")) {
            mJsonObject.addProperty("appId", mParams.get("appId"));
            mJsonObject.addProperty("appSecKey", mParams.get("appSecKey"));
            mJsonObject.addProperty("appUserId", mParams.get("appUserId"));
            mJsonObject.addProperty("os", mParams.get("os"));
            mJsonObject.addProperty("imei", mParams.get("imei"));
            mJsonObject.addProperty("clientversion", mParams.get("clientversion"));
            mJsonObject.addProperty("version", mParams.get("version"));
        } else if (api.equals("lookupAppUser")) {
            mJsonObject.addProperty("appId", mParams.get("appId"));
            mJsonObject.addProperty("appSecKey", mParams.get("appSecKey"));
            JsonParser jsonParser = new JsonParser();
            // appUserIds must hold JSON text; the parsed value is wrapped as the single element of
            // a new array, so a value of "u1" in quotes is sent as ["u1"].
            JsonElement jsonElement = jsonParser.parse(mParams.get("appUserIds"));
            JsonArray js = new JsonArray();
            js.add(jsonElement);
            mJsonObject.add("appUserIds", js);
            mJsonObject.addProperty("version", mParams.get("version"));
        } else if (api.equals("/rest/3.3/user/updateUserInfo")) {
            String nickName = mParams.get("nickName");
            String avatarMiddle = mParams.get("avatarMiddle");
            String avatarBig = mParams.get("avatar");
            String avatarSmall = mParams.get("avatarSmall");
            String sex = mParams.get("sex");
            String isAllowExplored = mParams.get("allowExplored");
            String district = mParams.get("district");
            String birthday = mParams.get("birthday");
            String signature = mParams.get("signature");
            // For a profile update only non-empty fields are sent, so the server receives just the
            // values the caller supplied.
            if (!TextUtils.isEmpty(nickName)) {
                mJsonObject.addProperty("nickName", nickName);
            }
            // The avatar object is added only when all three sizes are present; the request key
            // avatar fills the inner field avatar.
            if (!TextUtils.isEmpty(avatarBig) && !TextUtils.isEmpty(avatarMiddle) && !TextUtils.isEmpty(avatarSmall)) {
                JsonObject avatarObj = new JsonObject();
                avatarObj.addProperty("avatar", avatarBig);
                avatarObj.addProperty("avatarMiddle", avatarMiddle);
                avatarObj.addProperty("avatarSmall", avatarSmall);
                mJsonObject.add("avatar", avatarObj);
            }

            if (!TextUtils.isEmpty(sex)) {
                mJsonObject.addProperty("sex", sex);
            }
            if (!TextUtils.isEmpty(isAllowExplored)) {
                mJsonObject.addProperty("allowExplored", isAllowExplored);
            }
            if (!TextUtils.isEmpty(district)) {
                mJsonObject.addProperty("district", district);
            }
            if (!TextUtils.isEmpty(birthday)) {
                mJsonObject.addProperty("birthday", birthday);
            }
            if (!TextUtils.isEmpty(signature)) {
                mJsonObject.addProperty("signature", signature);
            }
        }
        return mJsonObject;
    }

    /**
     * Socket factory that validates server certificates with the platform's default trust managers.
     * 
     */
    class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Fresh TLS context per instance; init with three nulls below makes it use the platform's
         * default key managers, trust managers and random source.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            // Layered socket over an existing connection, as used for https through a proxy; it
            // bypasses the parent factory's own context.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}

/*
 * Exposes a document download service to React Native as module "FidjiSDK". getDeviceToken builds
 * a nested JSON payload with JsonObjectBuilder and posts it through a shared OkHttp client, traced
 * by Firebase Performance. It stores the returned anonymous token in a field. startDownload
 * creates the single DlyDownloader held in dlyDownloader. DownloadProgress, getStatusDownload and
 * cancelDownload all act on that same field, so startDownload must come first. errorDescription
 * turns the downloader's error into the message text that callbacks receive.
 */
package com.calrodor.appkiosquemag;

import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.elvavia.adeliverycore.exceptions.DeviceIdentifierException;
import com.elvavia.documentdownloader.DlyDownloader;
import com.elvavia.documentdownloader.DocumentDownloader;
import com.elvavia.documentdownloader.DocumentDownloaderCompletion;
import com.elvavia.documentdownloader.DocumentInformationType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Deque;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FidjiSDKModule extends ReactContextBaseJavaModule {

    /**
     * Built once in the constructor and shared by every request.
     */
    private OkHttpClient okHttpClient;
    /**
     * A null value means no download. startDownload sets it and refuses to start while it is
     * non-null; cancelDownload and the completion reaching HAS_BEEN_DOWNLOADED clear it.
     */
    private DlyDownloader dlyDownloader = null;
    /**
     * Written on the OkHttp callback thread. startDownload has its own token parameter, which
     * shadows this field there.
     */
    private String token = "";

    /**
     * Sent in the payload and also appended to base_url's path.
     */
    private int app_id = 509;
    private String app_secret ="YOUR_APP_SECRET";
    private URL base_url;
    /**
     * Evaluated during field initialisation, before the constructor body runs, and sent as
     * crypt_value.
     */
    private String deviceToken = DocumentDownloader.Companion.deviceToken(null);
    private String  device_description = "Android";
    /**
     * For example "Android 13", built from the running OS release.
     */
    private String  device_os = "Android " + Build.VERSION.RELEASE ;



    /**
     * The top of the deque is the object being filled: json() pushes a root, lets the callback
     * fill it, then pops it.
     */
    public static class JsonObjectBuilder {
        private Deque<JSONObject> deque = new LinkedList<>();

        public interface JsonObjectBuilderCallback {
            void build(JsonObjectBuilder builder);
        }

        public static JSONObject json(JsonObjectBuilderCallback callback) {
            JsonObjectBuilder builder = new JsonObjectBuilder();
            // The push must happen before the callback, because put writes into deque.peek(),
            // which would be null on an empty deque.
            builder.deque.push(new JSONObject());
            callback.build(builder);
            return builder.deque.pop();
        }

        /**
         * If put throws a JSONException, for example for a NaN number, the trace is printed and
         * the key is simply left out.
         */
        public void put(String key, Object value) {
            try {
                deque.peek().put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the child in a separate builder and then stores the finished object under key, so
         * nested callbacks produce nested objects.
         */
        public void put(String key, JsonObjectBuilderCallback callback) {
            JsonObjectBuilder builder = new JsonObjectBuilder();
            builder.deque.push(new JSONObject());
            callback.build(builder);
            try {
                deque.peek().put(key, builder.deque.pop());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static JSONObject json(JsonObjectBuilder.JsonObjectBuilderCallback callback) {
        return JsonObjectBuilder.json(callback);
    }

    public FidjiSDKModule(ReactApplicationContext context) throws DeviceIdentifierException, JSONException {

        super(context);

        try {
            // A system property can override the default root. With app_id 509 the default gives
            // ".../app/509/". The trailing slash lets endpoint names be appended directly. The
            // catch also covers MalformedURLException, in which case base_url stays null.
            base_url = new URL(System.getProperty("kiosk.api.url", "https://api.kiosk.example/api/v1/app/")  + app_id + "/");
        } catch (IOException e) {
            e.printStackTrace();
        }
        okHttpClient = new OkHttpClient.Builder()
                .build();

    }
    // #################################################################################################================================= Rest API ===============================

    @ReactMethod
    public void getDeviceToken(final Callback callBack) {


            // Produces
            // {"app_id":509,"app_secret":…,"device_auth":{"description":"Android","os":"Android
            // <release>","token":{"crypt_mode":"jdly","crypt_value":<deviceToken>}}}.
            JSONObject payload = json(new JsonObjectBuilder.JsonObjectBuilderCallback() {
                @Override
                public void build(JsonObjectBuilder builder) {
                    builder.put("app_id", app_id);
                    builder.put("app_secret",app_secret);
                    builder.put("device_auth", new JsonObjectBuilder.JsonObjectBuilderCallback() {
                        @Override
                        public void build(JsonObjectBuilder builder) {
                            builder.put("description", device_description);
                            builder.put("os", device_os);
                            builder.put("token", new JsonObjectBuilder.JsonObjectBuilderCallback() {
                                @Override
                                public void build(JsonObjectBuilder builder) {
                                    builder.put("crypt_mode", "jdly");
                                    builder.put("crypt_value", deviceToken);
                                }
                            });
                        }
                    });
                }
            });

            android.util.Log.d("FidjiSDKModule", "Requesting anonymous token");

            String jsonBody = payload.toString();

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody.getBytes());
            Request.Builder request = new Request.Builder()
                    .url(base_url + "anonymous-token")
                    .post(body)
                    .header("Content-Type", "application/json");
            final Request request_get = request.build();

            // The call runs asynchronously, and both handlers run on an OkHttp thread. The
            // callback uses an error-first order: an error string, or null followed by the
            // response body.
            FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request_get), new okhttp3.Callback() {
                @Override
                    public void onFailure (Call call, IOException e){
                    Log.e(getClass().getName(), "getToken", e);
                    callBack.invoke("NETWORK_ERROR: " + e.getMessage(), null);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check so that error responses can quote
                    // it.
                    String responseBody = response.body().string();
                    try {
                        // Only 200 counts as success. A 201, for example, goes to the SERVER_ERROR
                        // branch.
                        if (response.code() == 200) {
                            JSONObject json = new JSONObject(responseBody);
                            // A missing key throws, which leads to the JSON_ERROR reply and leaves
                            // the stored token unchanged.
                            token = json.getString("x_anonymous_token");
                            callBack.invoke(null,responseBody);
                        }
                        else {
                            callBack.invoke("SERVER_ERROR: Error server code :\n" +responseBody,null);
                        }
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "getToken", e);
                        callBack.invoke("JSON_ERROR: Error parsing response." ,null);

                    }
                }
            });

    }
    /**
     * When there is no downloader or it is not cancellable, nothing changes and startDownload
     * keeps refusing. Otherwise the downloader is cancelled, its completion is detached and the
     * field is cleared.
     */
    @ReactMethod
    public void  cancelDownload(){
        if(dlyDownloader==null) return;
        if(!dlyDownloader.cancellable()) return;
        dlyDownloader.cancel();
        dlyDownloader.setDownloadProgressCompletion(null);
        dlyDownloader=null;
    }



    @ReactMethod
    public void startDownload(final String nom, final String urlString, final String token, final String directory, final boolean anonymous, Callback definition_callback) {

        try {
            final URL url = new URL(urlString);
            final URL downloadDirectoryUrl = new URL(localStorageDocumentPath(nom, directory));

            // Only one download at a time: while a downloader exists, this call answers with an
            // error.
            if (dlyDownloader == null) {

                // anonymous chooses ANONYMOUS mode, otherwise SYNCHRONIZED. The instance stays in
                // the field whether or not start() succeeds.
                dlyDownloader = new DlyDownloader(
                        nom,
                        DocumentInformationType.PhenixIssue,
                        token,
                        anonymous ? DlyDownloader.Mode.ANONYMOUS : DlyDownloader.Mode.SYNCHRONIZED,
                        url,
                        downloadDirectoryUrl
                );
                // Records the state before and after start(), separated by a newline, to report on
                // success.
                String msg = "";
                msg += dlyDownloader.getState()+"\n";

                if (dlyDownloader.start()) {

                    msg += dlyDownloader.getState();
                    // start() can return true while the downloader is already IN_ERROR, so
                    // errorDescription is checked as well.
                    if (errorDescription() == null) {
                        definition_callback.invoke("success", msg);
                    } else {
                        definition_callback.invoke("error", errorDescription());
                    }

                } else {
                    definition_callback.invoke("error", errorDescription());
                }
            } else {
                definition_callback.invoke("error", "A download is already in progress");
            }
            // Each branch above invokes the callback exactly once. The catches below are reached
            // only if the URL parsing or the downloader throws.
            return;
        } catch (MalformedURLException e) {
            definition_callback.invoke( "error", "Invalid URL: " + e.getMessage());
        } catch (Exception e) {
            definition_callback.invoke("error", e.getMessage());
        }

    }
    /**
     * With no downloader, the resulting exception's message is reported through the "error"
     * branch.
     */
    @ReactMethod
    public void getStatusDownload( Callback callback ){
        try {
            callback.invoke("succed",  dlyDownloader.getState().name());
        }
        catch (Exception e){
            callback.invoke("error",  e.getMessage());
        }
    }

    /**
     * Attaches a completion to the current downloader that turns its progress into events and
     * reports the final result through the callback.
     */
    @ReactMethod
    public void DownloadProgress ( final Callback callback ) {
        try {

            if (dlyDownloader == null) {
                callback.invoke("error", "dlyDownloader not set");
                return;
            }
            dlyDownloader.setDownloadProgressCompletion(new DocumentDownloaderCompletion() {

                // beforeProgress starts at -1, so the first value is always emitted, even 0. After
                // that only changes are emitted: 42, 42, 43 emits 42 and then 43.
                int progress = 0;
                int beforeProgress = -1 ;
                @Override
                public void downloadProgressCompletion(DocumentDownloader documentDownloader) {

                    try{
                        if (documentDownloader.getState() == DocumentDownloader.State.IN_ERROR) {

                            callback.invoke("error", errorDescription());
                            return;
                        }

                        if (documentDownloader.getState() == DocumentDownloader.State.IN_DOWNLOADING) {
                            progress = documentDownloader.getProgress().progress();
                            if(progress != beforeProgress){
                                beforeProgress = progress;
                                getReactApplicationContext()
                                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("DownloadProgress",  progress);
                            }
                        }

                        // Detaches itself and clears the field before reporting, so a new
                        // startDownload is accepted afterwards.
                        if (documentDownloader.getState() == DocumentDownloader.State.HAS_BEEN_DOWNLOADED) {
                            documentDownloader.setDownloadProgressCompletion(null);
                            dlyDownloader = null;
                            callback.invoke("succes", "is download");
            }
                return;
                }catch( Exception e){
                        callback.invoke("error", e.getMessage());

                    }

                }

            });
            // The earlier check ensured the field was non-null, so this is true only if it was
            // cleared in between, for example by the completion finishing or by cancelDownload.
            if(dlyDownloader==null) callback.invoke("succes","c'est dl");
            return;
        }
        catch (Exception e){
            callback.invoke("error",  e.getMessage());
        }
    }


    // #################################################################################################================================= utility ===============================
    private String errorDescription() {
            // Returns null unless a downloader exists and is IN_ERROR. startDownload treats null
            // as success.
            if (dlyDownloader == null) return null;
            if (dlyDownloader.getState() != DocumentDownloader.State.IN_ERROR) return null;
            String msg = "";
            // Most codes use the error's own message. OTHER_EXCEPTION uses the wrapped exception's
            // message instead. SERVER_CODE_ERROR yields text such as "Error code : 404 info : …".
            switch (dlyDownloader.getError().downloaderErrorCode()) {

                case BAD_MD5:
                    msg = "Error : " + dlyDownloader.getError().getLocalizedMessage();
                    break;

                case DRM_ERROR:
                    msg = "Error : " + dlyDownloader.getError().getLocalizedMessage();
                    break;


                case OTHER_EXCEPTION:
                    msg = "Error : " + dlyDownloader.getError().getOriginalException().getLocalizedMessage();
                    break;

                case CANCELLED:
                    msg = "Error : " + dlyDownloader.getError().getLocalizedMessage();
                    break;

                case SERVER_CODE_ERROR:
                    msg = "Error code : " + dlyDownloader.getError().httpError() + " info : " + dlyDownloader.getError().getInfo();
                    break;

                default:
                    msg = dlyDownloader.getError().getLocalizedMessage();
                    break;
            }
            return msg;
    }
    /**
     * Builds a file URL, placing the issue id with a ".dly" extension under the given directory.
     */
    private String localStorageDocumentPath(String issueId, String mLocalDirectory) {
        return  "file://" +mLocalDirectory + "/" + issueId + ".dly";

    }

    @Override
    public String getName() {
        // JavaScript reaches this module under the name "FidjiSDK".
        return "FidjiSDK";
    }

    /**
     * The bodies are empty, so events are emitted regardless of listener registrations.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
}

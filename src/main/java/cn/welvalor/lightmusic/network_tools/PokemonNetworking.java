/*
 * Wraps OkHttp so a caller gets a GET or POST result through OnPokemonNetworkCallback. Each
 * getAsync or postAsync overload stores the URL, parameters, request type, thread choice and
 * callback in fields. formBody or constructRequest then builds the Request and posts UPDATE_RUN to
 * the handler, whose handleMessage calls run(), which enqueues the call. OkHttp answers on its own
 * thread. With switchToUIThread true, the result is parked in mResult, mCall, mResponse or
 * mErrorInfo and a message hands it to the handler, so the callback runs on the thread whose
 * Looper the handler was created on.
 */
package cn.welvalor.lightmusic.network_tools;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PokemonNetworking implements Runnable{
    /**
     * Message codes read by handler: UPDATE_RUN starts the request, while ON_SUCCESS and ON_ERROR
     * deliver the parked result.
     */
    private static final int UPDATE_RUN = 1;
    private static final int ON_SUCCESS = 2;
    private static final int ON_ERROR = 3;
    private String url;
    private boolean switchToUIThread = true;
    private String[] param;
    private String requestType;
    public OkHttpClient okHttpClient;
    private Request request;
    private OnPokemonNetworkCallback onPokemonNetworkCallback;
    /**
     * Set only after a Request has been built, so calling run() before any getAsync or postAsync
     * enqueues nothing.
     */
    private boolean startThread = false;
    private Call mCall;
    /**
     * mCall, mErrorInfo, mResponse and mResult carry a finished call from the OkHttp thread to
     * handleMessage; each is written just before the matching message is sent.
     */
    private IOException mErrorInfo;
    private Response mResponse;
    private String mResult;

    public PokemonNetworking(){
        okHttpClient=new OkHttpClient.Builder().build();
    }

    public void getAsync(String url, String[] param, OnPokemonNetworkCallback onPokemonNetworkCallback){
        getAsync(url, true, param, onPokemonNetworkCallback);
    }

    public void getAsync(String url, boolean switchToUIThread, String[] param, OnPokemonNetworkCallback onPokemonNetworkCallback){
        this.url=url;
        this.param=param;
        requestType="get";
        this.switchToUIThread=switchToUIThread;
        this.onPokemonNetworkCallback=onPokemonNetworkCallback;
        formBody();
    }

    public void getAsync(String url, OnPokemonNetworkCallback onPokemonNetworkCallback){
        getAsync(url, true, onPokemonNetworkCallback);
    }

    public void getAsync(String url, boolean switchToUIThread, OnPokemonNetworkCallback onPokemonNetworkCallback){
        this.url=url;
        requestType="get";
        this.switchToUIThread=switchToUIThread;
        this.onPokemonNetworkCallback=onPokemonNetworkCallback;
        constructRequest();
    }

    public void postAsync(String url, String[] param, OnPokemonNetworkCallback onPokemonNetworkCallback){
        postAsync(url, true, param, onPokemonNetworkCallback);
    }

    public void postAsync(String url, boolean switchToUIThread, String[] param, OnPokemonNetworkCallback onPokemonNetworkCallback){
        this.url=url;
        this.param=param;
        requestType="post";
        this.switchToUIThread=switchToUIThread;
        this.onPokemonNetworkCallback=onPokemonNetworkCallback;
        formBody();
    }

    /**
     * Splits param as alternating names and values: even indexes are names, odd indexes are
     * values. For {"id","7","q",null} it adds only id=7, because pairs with a null value are
     * skipped. With an odd length the last name has no value and is dropped, because both arrays
     * hold param.length/2 entries, so {"a","1","b"} yields just a=1.
     */
    public void formBody(){
        FormBody.Builder builder = new FormBody.Builder();
        String[] paramName=new String[param.length/2];
        int index=0;
        for(int i=0; i<param.length; i++){
            if((i&1)==0){
                paramName[index]=param[i];
                index++;
            }
        }

        String[] paramVal=new String[param.length/2];
        index=0;
        for(int i=0; i<param.length; i++){
            if((i&1)!=0){
                paramVal[index]=param[i];
                index++;
            }
        }

        for(int i=0; i<param.length/2; i++){
            if(paramVal[i]!=null){
                builder.add(paramName[i], paramVal[i]);
            }
        }
        // For "get", constructRequest sends these pairs as the URL's query instead of a body.
        constructRequest(builder.build());
    }

    /**
     * POST sends the pairs as a URL-encoded body. Any other requestType copies them onto the URL
     * as query parameters, so HttpUrl.get must be able to parse url. The request goes through the
     * handler rather than straight to async, so the call is enqueued from the handler's thread.
     */
    public void constructRequest(FormBody formBody){
        Request.Builder builder = new Request.Builder();
        if(requestType.equals("post")){
            request = builder
                    .url(url)
                    .post(formBody)
                    .build();
        }else{
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for(int i=0; i<formBody.size(); i++){
                query.addQueryParameter(formBody.name(i), formBody.value(i));
            }
            request = builder
                    .url(query.build())
                    .get()
                    .build();
        }

        startThread=true;
        handler.sendEmptyMessage(UPDATE_RUN);
    }

    public void constructRequest(){
        Request.Builder builder = new Request.Builder();
        request = builder
                .url(url)
                .get()
                .build();
        startThread=true;
        handler.sendEmptyMessage(UPDATE_RUN);
    }

    /**
     * The body is read to a String on the OkHttp thread before any thread switch, so onSuccess
     * gets the text even though an OkHttp response body can be consumed only once.
     */
    public void async(Request request) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(switchToUIThread){
                    mCall=call;
                    mErrorInfo=e;
                    handler.sendEmptyMessage(ON_ERROR);
                }else{
                    onPokemonNetworkCallback.onError(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();

                if(switchToUIThread){
                    mResult=responseData;
                    mCall=call;
                    mResponse=response;
                    handler.sendEmptyMessage(ON_SUCCESS);
                }else{
                    onPokemonNetworkCallback.onSuccess(responseData, call, response);
                }
            }
        });
    }

    /**
     * Built with the Looper of the thread that constructs this object, and UPDATE_RUN, ON_SUCCESS
     * and ON_ERROR are all handled on that thread.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_RUN:
                    run();
                    break;

                case ON_SUCCESS:
                    try {
                        // An IOException thrown by the caller's onSuccess is printed and not
                        // passed on.
                        onPokemonNetworkCallback.onSuccess(mResult, mCall, mResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case ON_ERROR:
                    onPokemonNetworkCallback.onError(mCall, mErrorInfo);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void run(){
        if(startThread){
            async(request);
        }
    }

    /**
     * onSuccess receives body text that has already been read; onError receives OkHttp's failure.
     */
    public interface OnPokemonNetworkCallback{
        void onSuccess(String result, Call call, Response response) throws IOException;
        void onError(Call call, IOException error);
    }
}

/*
 * Keeps one socket.io connection for a named channel, wraps outgoing JSON in a protocol envelope
 * and reacts to protocol replies from the server. setupSocketIO starts the connect and stores its
 * future in mSocketIO; emit, clearConnect and the ras-deny branch of parseData all call get() on
 * that future, so setupSocketIO must run before them. Connect failures, disconnects, denials and
 * keep-alive ticks become AppNotifyData messages posted to the hosting RasBaseFragmentActivity
 * under NOTI_SOCKET_DATA, so mContext must be that activity type. Each auth or alive reply
 * schedules another ras-alive message 30 seconds later.
 */
package com.elrivio.ckpushapi.ext;

import android.content.Context;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocketIO 인터페이스
 */
public abstract class RasSocketIO {
    public String TAG = "RasSocketIO";
    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();

    Context mContext;
    String mIoName;

    int mAlive=1;   // alive count
    boolean mRetry=true; // false이면 end here

    public RasSocketIO(Context context, String ioName) {
        mContext = context;
        mIoName = ioName;
    }

    public Context getContext() {return mContext;}
    public void sendBye() {}

    //----------------------------------------------------------SocketIO
    SimpleFuture<SocketIOClient> mSocketIO;
    /**
     * Stamps the envelope fields: _t is the packet type and _i is "c0_" plus the current time in
     * milliseconds, so two packets made in the same millisecond share an _i.
     */
    public void makePacket(String pvc_t, JSONObject obj)
    {
        try {
            obj.put("_t", pvc_t);
            obj.put("_i", "c0_"+""+System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * make packet and send json
     */
    public void sendPacket(String cmd, JSONObject obj)
    {
        // The result has the shape {"_cmd": cmd, "data": obj, "_t": "ras-protocol-v1", "_i": ...},
        // with obj nested as given.
        JSONObject jsonPacket = new JSONObject();
        try {
            jsonPacket.put("_cmd", cmd);
            jsonPacket.put("data", obj);
            makePacket("ras-protocol-v1", jsonPacket);
            emit(jsonPacket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * First. post message and resend alive.
     */
    void postSendAlive()
    {
        // The message is delivered after a 30000 ms delay, so the next alive tick comes about 30
        // seconds after each auth or alive reply.
        AppNotifyData m = new AppNotifyData("ras-alive");
        m.setParam("tick", 1);
        ((RasBaseFragmentActivity)mContext).postMessage(AppDefine.NOTI_SOCKET_DATA, m, 30000);
    }

    public void sendAlive()
    {
        // Unlike sendPacket, the alive packet has no _cmd/data wrapper: it is {"tick": 1, "_t":
        // "ras-alive", "_i": ...}.
        JSONObject packet = new JSONObject();
        try {
            packet.put("tick", 1);

            makePacket("ras-alive", packet);
            emit(packet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Parsing socket Data.
     */
    public boolean parseData(JSONObject data)
    {
        boolean ret=false;
        try {
            // getString throws if _t is missing; the catch below then logs it and false is
            // returned.
            String pvc_t = data.getString("_t");

            if(pvc_t.equals("ras-deny"))
            {
                Log.e(TAG,"@@Server Request Booted");
                // get() waits for the connect future to finish. The disconnect is posted to run after
                // this event callback: made inside it, the client's event loop throws and its thread dies.
                final SocketIOClient client = mSocketIO.get();
                AsyncHttpClient.getDefaultInstance().getServer().post(new Runnable() {
                    public void run() { client.disconnect(); }
                });
                mRetry=false;

                // The deny packet itself goes to the activity after 1000 ms, and the early return
                // skips the normal reply handling.
                AppNotifyData s = new AppNotifyData(pvc_t, data);
                ((RasBaseFragmentActivity)mContext).postMessage(AppDefine.NOTI_SOCKET_DATA, s, 1000);
                return true;
            }

            // Only auth and alive replies are handled and return true; any other _t returns false.
            if(pvc_t.equals("r-ras-user-auth")) // response from auth.
            {
                postSendAlive();
                ret = true;
            } else if(pvc_t.equals("r-ras-alive"))
            {
                postSendAlive();
                ret=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"ERROR:parseData:" + e);
        }

        return ret;
    }

    public void setupSocketIO(String url)
    {
        Log.i(TAG, "TRY setupSocketIO:url="+url+", resource="+mMain.config.getString("socketio_resource"));

        final SocketIORequest ioRequest = new SocketIORequest(url, mMain.config.getString("socketio_resource"));
        ioRequest.setLogging(TAG, android.util.Log.VERBOSE);
        // connect returns at once and the callback runs later; the cast to SimpleFuture fails if
        // connect returns another future type.
        mSocketIO = (SimpleFuture<SocketIOClient>) SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), ioRequest, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient client) {
                // On failure a ras-error-connect message is posted after 7000 ms and no disconnect
                // or event handlers are registered.
                if(ex != null)
                {
                    Log.d(TAG,"@onConnectCompleted:Exception:"+ ex);

                    Log.w(TAG,"onConnectCompleted:Exception:error connect.");
                    AppNotifyData s = new AppNotifyData("ras-error-connect", new JSONObject());
                    ((RasBaseFragmentActivity)mContext).postMessage(AppDefine.NOTI_SOCKET_DATA, s, 7000);
                    return;
                }

                // Disconnects are reported to the activity with no delay.
                client.setDisconnectCallback(new DisconnectCallback() {
                    @Override
                    public void onDisconnect(Exception e) {
                        Log.w(TAG,"onDisconnect:" + e);
                        AppNotifyData s = new AppNotifyData("ras-disconnect", new JSONObject());
                        ((RasBaseFragmentActivity)mContext).postMessage(AppDefine.NOTI_SOCKET_DATA, s, 0);
                    }
                });

                // register callback
                client.on("P2-DATA", new EventCallback() {
                    public void onEvent(JSONArray arguments, Acknowledge acknowledge) {
                        try {
                            // Only the first event argument is parsed; a missing or non-object
                            // first argument goes to the catch.
                            JSONObject data = arguments.getJSONObject(0);

                            parseData(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG,"mSocketIO:client.on:Exception:"+e);
                        }
                    }
                });
            }
        });
    }

    public void setupSocketIO()
    {
        setupSocketIO(mMain.config.getString("socketio_url"));
    }

    public void clearConnect()
    {
        try {
            // get() waits for the connect; if it failed, or setupSocketIO never ran, the exception
            // is only logged and nothing is disconnected.
            SocketIOClient sock = mSocketIO.get();

            // 접속 끊기
            if(sock.isConnected())
            {
                sock.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "clearConnect:Exception"+e );
        }
    }

    /**
     * Call socketIO emit.
     */
    public void emit(JSONObject json)
    {
        // The packet is sent as the single argument of an event named after mIoName.
        JSONArray v = new JSONArray();
        v.put(json);

        try {
            // A failed or missing connect makes this throw, and the packet is dropped with only a
            // log line.
            mSocketIO.get().emit(mIoName, v);
            Log.v(TAG,"<-:"+mIoName +":"+json);
        } catch (Exception e) {
            Log.e(TAG,"<-:"+mIoName +":Exception:"+e);
        }
    }
    //----------------------------------------------------------
}

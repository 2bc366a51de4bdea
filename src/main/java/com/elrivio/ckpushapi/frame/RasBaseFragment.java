package com.elrivio.ckpushapi.frame;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.elrivio.ckpushapi.R;
import com.elrivio.ckpushapi.core.AppNotifyData;

import org.json.JSONObject;

/***
 * Note:
 * 1. 각화면에서의 callback은 @callbackEvent or @notifyEvent 로 받습니다.
 *      @callbackEvent : MASTER->RAS
 *      @notifyEvent : RAS->RAS
 * 2. 레이아웃에 R.id.iv_back 을 포함해야 합니다.
 */
public abstract class RasBaseFragment extends Fragment {
    String mCType = "http://nourl";
    /**
     * Null until onActivityCreated, and stays null if the layout has no R.id.iv_back. Until then
     * the back-image methods do nothing.
     */
    ImageView iv_back=null;

    // fragment에서 사용한 데이터를 보존함
    AppNotifyData mParameter = new AppNotifyData(mCType);

    public void setParameter(AppNotifyData d)
    {
        // A null argument keeps the current parameter.
        if(d != null) {
            mParameter = d;
        }
    }

    public AppNotifyData getParameter()
    {
        return mParameter;
    }

    public void setBackImage(Bitmap b)
    {
        if(iv_back!=null) {
            iv_back.setImageBitmap(b);
            // The image is shown fully transparent; setBackImageAlpha fades it in.
            iv_back.setAlpha(0.0f);
            iv_back.setVisibility(View.VISIBLE);
        }
    }

    public void setBackImageAlpha(float alpha)
    {
        if(iv_back!=null) {
            iv_back.setAlpha(alpha);
        }
    }

    public void removeBackImage()
    {
        if(iv_back!=null) {
            iv_back.setVisibility(View.GONE);
        }
    }

    /**
     * set content type
     */
    public void setCType(String str)
    {
        mCType = str;
    }

    /***
     * get content type
     */
    public String getCType()
    {
        return mCType;
    }

    public String getCTypeSimple()
    {
        if(mCType.startsWith("http")) return "http";
        else return mCType;
    }

    /**
     * ui change callback
     * @param ctype 현재 callback 타입
     * @param ui callback시 넘어온 값
     */
    public void callbackEvent(String ctype, JSONObject ui, String tag)
    {
        Log.d("WBFRAS:RasBaseFragment","@@@@DEPRECATED. OLD MESSAGE:YOU MUST OVERRIDE THIS. Method:callbackEvent");
    }

    /**
     * message 이벤트 . callback event 대신사용한다.
     */
    public abstract void notifyEvent(AppNotifyData m);

    /**
     * back key pressed
     * @return true if events handled.
     */
    public boolean tryGoBack()
    {
        return false;
    }

    /**
     * Message display hook; does nothing here.
     */
    void showMessage(String msg, final boolean finished, final DialogInterface.OnClickListener l )
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values onSaveInstanceState wrote under "parameter" and "ctype".
        if(null != savedInstanceState) {
            mParameter.load(savedInstanceState.getString("parameter"));
            mCType = savedInstanceState.getString("ctype");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null if onCreateView returned no view, and this then throws.
        iv_back = (ImageView)getView().findViewById(R.id.iv_back);  // image for double call image
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("parameter", mParameter.save());
        outState.putString("ctype", mCType);
    }
}

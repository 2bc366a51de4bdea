/*
 * A ViewPager whose page swiping can be turned off: while mSwipe is false both touch handlers
 * return false without calling the base class, so drags neither intercept child touches nor change
 * pages. setSwipe and goLastPage call getAdapter(), so an adapter must be set before either is
 * used.
 */
package com.elrivio.ckpushapi.frame;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;

public class AppViewPager extends ViewPager {
    public String TAG = "AppViewPager";
    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();
    private boolean mSwipe = true;

    public AppViewPager(Context context) {
        super(context);
    }
    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipe(boolean b)
    {
        mSwipe = b;
        getAdapter().notifyDataSetChanged();
    }

    public boolean getSwipe()
    {
        return mSwipe;
    }

    public void goLastPage()
    {
        // The last index is count minus one, so with 5 pages this goes to item 4; with 0 pages it
        // asks for item -1.
        setCurrentItem(getAdapter().getCount()-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swiping between pages only while enabled
        if(mSwipe)
            return super.onTouchEvent(event);
        else return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swiping between pages only while enabled
        if(mSwipe)
            return super.onInterceptTouchEvent(event);
        else return false;
    }
}

package com.elrivio.ckpushapi.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The menu that moveSideMenu shows right of a scaled-down fragment. */
public class RasSideMenuRight extends FrameLayout {
	public RasSideMenuRight(Context context) {
		super(context);
	}

	public RasSideMenuRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

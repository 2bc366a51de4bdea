package com.elrivio.ckpushapi.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The bar that moveSideMenu shows below a scaled-down fragment. */
public class RasSideMenuBottom extends FrameLayout {
	public RasSideMenuBottom(Context context) {
		super(context);
	}

	public RasSideMenuBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

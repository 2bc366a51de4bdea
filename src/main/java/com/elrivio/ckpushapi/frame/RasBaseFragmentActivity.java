package com.elrivio.ckpushapi.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.elrivio.ckpushapi.R;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.customize.AppRater;
import com.elrivio.ckpushapi.imageproc.AppImage;
import com.muddzdev.styleabletoastlibrary.StyleableToast;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class RasBaseFragmentActivity extends FragmentActivity {
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	String TAG = "RasBaseFragmentActivity";
	AppLog Log = AppLog.getInstance();
	AppMain mMain = AppMain.getInstance();

    boolean ExtraOpened = false;
    int ExtraIndex = -1;  // not used if ExtraOpened is false 
    int PageCount = 0;
	boolean ScaleMode = false;
    boolean ScaleAnimation = false;
	boolean SideMenuAnimation = false;
	boolean SideMenuUseMode = true; // if false, the open button fades out after the side menu closes
	
    RasBaseFragment 	fragment_saved = null;

	public int getShowCount( String key ) {
		int info_count = 0;
		String str_info_count = "";
		try {
			// An empty, non-numeric or null stored value makes parseInt throw
			// NumberFormatException, so the count is 0.
			str_info_count = mMain.gv.DBHelper.select_registry_safe( key );
			info_count = Integer.parseInt( str_info_count );
		} catch( NumberFormatException e ) {
			info_count = 0;
		}
		return info_count;
	}

	/**
	 * The counter is incremented and stored before any limit check. It keeps growing on every
	 * call, even after the limit is reached.
	 */
	public int addShowCount( String key ) {
		int info_count = getShowCount( key );
		info_count++;
		Log.v( TAG, "addNoticeCount=" + info_count );
		mMain.gv.DBHelper.upsert_registry_safe( key, "" + info_count );
		return info_count;
	}
	
	/** 
	 * @brief to Display message by Toast
	 */	
	public void displayToast( String msg ) {
		// Messages shorter than 4 characters are dropped silently. A null message is not filtered
		// here and goes on to the builder.
		if( msg != null && msg.length() < 4 )
			return;
		new StyleableToast.Builder(this, msg )
			.withBackgroundColor( Color.BLUE ).withTextColor(Color.WHITE).withBoldText() .build().show();
	}	
    /** 
     * @brief to Display information, the count to show can be limited.
     * @brief you can override this method
     * @param key	key for count check if uses this count to limit display 
     * @param max_show_count maximum count to show
     * @param msg  the message will show with Toast
     * 
     */	
	public void displayInformation( String key, int max_show_count, String msg ) {
		if( msg != null && msg.length() < 4 )
			return;
		// With a limit of 3, only the first three calls for a key show the toast. A limit of 0 or
		// less means no limit and leaves the counter untouched.
		if( max_show_count > 0 ) {
			int notice_count = addShowCount( key );
			if( notice_count > max_show_count )
				return;
		}
		new StyleableToast.Builder(this, msg )
			.withBackgroundColor( Color.GREEN ).withTextColor(Color.WHITE).withBoldText() .build().show();
	}
    /** 
     * @brief to Display information, the count to show can be limited.
     * @brief you can override this method
     * @param key	key for count check if uses this count to limit display 
     * @param max_show_count maximum count to show
     * @param msg  the message will show with Toast
     * 
     */	
	public void displayNotice( String key, int max_show_count, String msg ) {
		if( msg != null && msg.length() < 4 )
			return;
		if( max_show_count > 0 ) {
			int notice_count = addShowCount( key );
			if( notice_count > max_show_count )
				return;
		}
		new StyleableToast.Builder(this, msg )
			.withBackgroundColor( 0xFFFFA500 ).withTextColor(Color.WHITE).withBoldText() .build().show();
	}
	
    /** 
     * @brief to Display notice information, the count to show can be limited various message.
     * @brief you can override this method
     * @param key	key for count check if uses this count to limit display 
     * @param max_show_count maximum count to show
     * @param msg  the message will show with Toast
     * 
     */	
	public void displayNoticeOneByOne( String key, int max_show_count, String msg ) {
		if( msg != null && msg.length() < 4 )
			return;
		if( max_show_count > 0 ) {
			int notice_count = addShowCount( key );
			if( notice_count > max_show_count )
				return;
		}
		new StyleableToast.Builder(this, msg )
			.withBackgroundColor( 0xFFFFA500 ).withTextColor(Color.WHITE).withBoldText() .build().show();
	}

	/** 
	 * @brief to Display message by Toast
	 * @param msg  the error message will show with Toast 
	 */	
	public void displayError( String msg ) {
		if( msg != null && msg.length() < 4 )
			return;
		new StyleableToast.Builder(this, msg )
			.withBackgroundColor( Color.RED ).withTextColor(Color.WHITE).withBoldText() .build().show();
	}
	
	
    /** 
     * @brief to check the version of App
     * 
     */ 
	public void checkAppVersion( String content, int server_version, String server_version_name ) {
		AlertDialog.Builder dialog;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			Log.v( TAG, "checkAppVersion server:versionCode=" + server_version + ", Installed versionCode=" + pi.versionCode );
			// Only a strictly higher server versionCode offers the upgrade. Failures while reading
			// the package info or building the dialog are only logged.
			if (server_version > pi.versionCode) {
				Log.i( TAG, "checkAppVersion need to upgrade" );
				dialog = new AlertDialog.Builder( this );
				dialog.setTitle( getString( R.string.app_name ) );
				dialog.setMessage(String.format( getResources().getString(R.string.ras_upgrade_available ), pi.versionName, server_version_name ));
				dialog.setCancelable( true );
				dialog.setPositiveButton( getString( R.string.ras_menu_upgrade_go ), new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface di, int which ) {
							openMarket();
						}
					});
				dialog.setNegativeButton( getString( R.string.ras_menu_upgrade_later ), new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface di, int which ) {
						}
					});
				dialog.show();
			} else {
				Log.d( TAG, "versionCheckCB:need not to upgrade" );
			}
	    } catch (Exception e) {
	    	Log.e( TAG, "checkAppVersion:Exception:" + e.toString() );
	    }
    } 
    /** 
     * @brief to open market to download new version
     * 
     */ 
	public void openMarket() {
		AppRater.rateNow( this );
	}
	/** 
     * @brief to register GCM info, will callback registerGCMCB
     * 
     */ 
	public void registerGCM( String os_type, String gcm_rid ) {
		String urlText = mMain.config.getString( "gcm_register_url_any" );
		Log.d( TAG, "registerGCM:url=" + urlText );
		AQuery aq = new AQuery( mMain );
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		// AQuery looks up the callback by this method name. registerGCMCB must keep its name and
		// its (String, JSONObject, AjaxStatus) signature.
		callback.url( urlText ).type( JSONObject.class ).weakHandler( this, "registerGCMCB" );
		callback.param( "type", os_type );
		callback.param( "app_id", mMain.config.getString( "ras_app_id" ) );
		callback.param( "android_id", mMain.gv.getSharedMem( "sys_android_id" ) );
		callback.param( "gcm_rid", gcm_rid );
		aq.ajax( callback );
	}	
	public void registerGCMCB( String url, JSONObject jo, AjaxStatus status ) {
		Log.d( TAG, "-registerGCMCB:statusCode=" + status.getCode() );
	}	
	
	/////////////////////////////////////////////////////////////////////////////
	// for the customization of background, the size can be child or parent
	ImageView iv_back = null;
	
	public void setBackImageId( int resId ) {
		iv_back = (ImageView) findViewById( resId );
	}
	public void setBackImage( Bitmap bitmap ) {
		if( iv_back != null ) {
			iv_back.setImageBitmap( bitmap );
			// The image is made visible but fully transparent. Callers reveal it with
			// setBackImageAlpha. Without an earlier setBackImageId these calls do nothing.
			iv_back.setAlpha( 0.0f );
			iv_back.setVisibility( View.VISIBLE );
		}
	}
	public void setBackImageAlpha( float alpha ) {
		if( iv_back != null ) {
			iv_back.setAlpha( alpha );
		}
	}	
	public void removeBackImage() {
		if( iv_back != null ) {
			iv_back.setVisibility( View.GONE );
		}
	}	

    // 캡쳐할 대상 activity의 보이는 부분 전체 bitmap
	public byte [] captureBackImage( Activity act ) {
		Rect frame = new Rect();
		View curView = act.getWindow().getDecorView();
		// frame.top is the top of the visible window area, below the status bar.
		curView.getWindowVisibleDisplayFrame( frame );
		Bitmap bmp_back = AppImage.getFullBackground( curView, 8.0f, frame.top );
	    // convert bitmap to byte buffer
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect.
	    bmp_back.compress( Bitmap.CompressFormat.PNG, 100, baos );
	    return baos.toByteArray();
	}
		
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public void setFragmentSaved( RasBaseFragment fragment ) {
		fragment_saved = fragment;
	}
	
	public RasBaseFragment getFragmentSaved() {
		return fragment_saved;
	}	

	///////////////////////////////////////////////////////////////////////////////////////////
	// animation for side menu
	ImageView iv_sidemenu_open, iv_sidemenu_close;
	Animation ani_open_sidemenu, ani_close_sidemenu_x;
	Animation ani_sidemenu_fadein, ani_sidemenu_fadeout;
	
    public void openAnimSideMenu() {
    	iv_sidemenu_open.startAnimation( ani_open_sidemenu );
    }
    public void closeAnimSideMenu() {
    	iv_sidemenu_close.startAnimation( ani_close_sidemenu_x );
    }
    public void setSideMenuResource( int resid_open, int resid_close ) {
    	iv_sidemenu_open.setImageResource( resid_open );
    	iv_sidemenu_close.setImageResource( resid_close );
    }
    
    /**
     * Must run before any other side-menu method. Those methods use these views and animations
     * without null checks.
     */
    public void setupSideMenu( int resid_open, int resid_close ) {
    	iv_sidemenu_open = (ImageView) findViewById( resid_open );
    	iv_sidemenu_open.setVisibility( ImageView.VISIBLE );
    	iv_sidemenu_close = (ImageView) findViewById( resid_close );
    	iv_sidemenu_close.setVisibility( ImageView.GONE );
    	
    	//load the animation
    	ani_open_sidemenu = AnimationUtils.loadAnimation( this, R.anim.ras_open_sidemenu );
    	ani_close_sidemenu_x = AnimationUtils.loadAnimation( this, R.anim.ras_close_sidemenu_x );
    	ani_sidemenu_fadein = AnimationUtils.loadAnimation( this, R.anim.ras_sidemenu_fadein );
    	ani_sidemenu_fadeout = AnimationUtils.loadAnimation( this, R.anim.ras_sidemenu_fadeout );
    	
    	ani_open_sidemenu.setAnimationListener(new Animation.AnimationListener() {
    	    @Override
    	    public void onAnimationStart(Animation animation) {
    	    	// Both buttons stay disabled, and SideMenuAnimation stays true, from here until
    	    	// the following fade-in or fade-out ends. Repeated taps and toggleSideMenu calls
    	    	// are refused until then.
    	    	setSideMenuAnimation( true );
    	    	iv_sidemenu_open.setVisibility( View.GONE );
    	    	iv_sidemenu_open.setEnabled(false);
    	    	iv_sidemenu_close.setEnabled(false);
    	    }
    	    @Override
    	    public void onAnimationRepeat(Animation animation) { }

    	    @Override
    	    public void onAnimationEnd(Animation animation) {
    	    	// Only once the open animation has finished does the close button appear and fade
    	    	// in.
    	    	iv_sidemenu_close.setVisibility( ImageView.VISIBLE );
    	    	iv_sidemenu_close.startAnimation( ani_sidemenu_fadein );
    	    }
    	});

    	ani_close_sidemenu_x.setAnimationListener(new Animation.AnimationListener() {
    		
    	    @Override
    	    public void onAnimationStart(Animation animation) {
    	    	setSideMenuAnimation( true );
    	    	iv_sidemenu_close.setVisibility( View.GONE );
    	    	iv_sidemenu_close.setEnabled(false);
    			iv_sidemenu_open.setEnabled(false);
    	    }
    	    @Override
    	    public void onAnimationRepeat(Animation animation) { }

    	    @Override
    	    public void onAnimationEnd(Animation animation) {
    	    	iv_sidemenu_open.setVisibility( ImageView.VISIBLE );
    	    	// In use mode the open button fades back in. Otherwise it fades out, and the
    	    	// fade-out listener then sets it to GONE.
    	    	if( getSideMenuUseMode() )
    	    		iv_sidemenu_open.startAnimation( ani_sidemenu_fadein );
    	    	else
    	    		iv_sidemenu_open.startAnimation( ani_sidemenu_fadeout );
    	    }
    	});	
    	
    	ani_sidemenu_fadein.setAnimationListener(new Animation.AnimationListener() {
    		
    	    @Override
    	    public void onAnimationStart(Animation animation) {
    	    }
    	    @Override
    	    public void onAnimationRepeat(Animation animation) { }

    	    @Override
    	    public void onAnimationEnd(Animation animation) {
        	    // End of every chain: this is where the buttons are enabled again and the
        	    // animation flag is cleared.
        	    iv_sidemenu_close.setEnabled(true);
    			iv_sidemenu_open.setEnabled(true);
    	    	setSideMenuAnimation( false );
    	    }
    	});
    	
    	ani_sidemenu_fadeout.setAnimationListener(new Animation.AnimationListener() {
    		
    	    @Override
    	    public void onAnimationStart(Animation animation) {
    	    }
    	    @Override
    	    public void onAnimationRepeat(Animation animation) { }

    	    @Override
    	    public void onAnimationEnd(Animation animation) {
        	    iv_sidemenu_close.setEnabled(true);
    			iv_sidemenu_open.setEnabled(true);
    	    	iv_sidemenu_open.setVisibility( ImageView.GONE );
    	    	setSideMenuAnimation( false );
    	    }
    	});    	
    	
    	iv_sidemenu_open.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// The active fragment is told about the tap before the animation starts.
				AppNotifyData an = new AppNotifyData( "side-menu-open" );
				notifyButtonClick( an );
				iv_sidemenu_open.startAnimation( ani_open_sidemenu );
			}
		});
    	
    	iv_sidemenu_close.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				AppNotifyData an = new AppNotifyData( "side-menu-close" );
				notifyButtonClick( an );
				iv_sidemenu_close.startAnimation( ani_close_sidemenu_x );
			}
		});
    }
    
	public boolean isSideMenuAnimation() {
		return SideMenuAnimation;
	}
	public void setSideMenuAnimation( boolean enable ) {
		SideMenuAnimation = enable;
	}
	
	public boolean isScaleMode() {
		return ScaleMode;
	}
	
	public void setScaleMode( boolean enable ) {
		ScaleMode = enable;
	}
	
	public boolean isScaleAnimation() {
		return ScaleAnimation;
	}	
	
	public void setScaleAnimation( boolean enable ) {
		ScaleAnimation = enable;
	}	
	
	public boolean isExtraOpened() {
		return ExtraOpened;
	}
	public void setExtraOpened( boolean enable ) {
		this.ExtraOpened = enable;
	}
	
	public int getExtraIndex() {
		return ExtraIndex;
	}
	public void incExtraIndex() {
		ExtraIndex++;
	}
	public void decExtraIndex() {
		ExtraIndex--;
	}
	public void setExtraIndex( int index ) {
		ExtraIndex = index;
	}	
	
	public int getPageCount() {
    	return ( PageCount );
	}
	
	public void setPageCount( int count ) {
    	this.PageCount = count;
	}	
	
	// 일단 메시지 핸들러를 선언
	// 핸들러를 보이는 탭(Activity, fragment)에서 구현하고, 이를 Activity영역으로 넘겨준다.
	// Activity는 fragment를 범용적으로 참조하여 handler를 사용해야 한다.
	Handler mHandler;
	
	public void setHandler( Handler handler ) {
		mHandler = handler;
	}
	public Handler getHandler() {
		return mHandler;
	}
	
	// 쓰레드의 메시지를 핸들러로 전달하기 위해 사용
	public void postMessage( int what, AppNotifyData an, int delay ) {
		// The id travels in the bundle under "what"; Message.what itself stays 0. The handler must
		// read the bundle to tell messages apart. The data is the AppNotifyData serialized to
		// JSON.
		Bundle b = new Bundle();
		b.putInt( "what", what );
		b.putString( "data", an.getJSON() );
		Message msg = new Message();
		msg.setData( b );
		// A null handler, set before setHandler is called, ends up here and is only logged. The
		// tick message is then dropped.
		try {
	    	mHandler.sendMessageDelayed( msg, delay );
		} catch( Exception e ) {
			Log.e( TAG, "ERROR Exception:" + e );
		}
    }
    
	/**
	 * @brief must be overrided, even if you don't use socket.io, you have to override this method
	 */	
	public abstract void setupSocketIO();
	public abstract void clearSocketIO();
	
	/**
	 * @brief must be overrided
	 */	
	public abstract void registerGcmInBackground(Context context);
	/**
	 * @brief must be overrided
	 */	
	public abstract void intentService( String name, Intent intent );
	
	/**
	 * @brief must be overrided, and if need you can override this method
	 */
	public abstract void setSideMenu( String title, AppNotifyData an );
	
	/**
	 * @param to: to_id string
	 */	
	public void callbackGCM( String to ) {
		String strUrl = mMain.gv.getSharedMem( "gcm_callback_url" );
		AQuery aq = new AQuery( mMain );
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>();
		// As in registerGCM, the callback is found by the name "callbackGCMCB".
		callback.url( strUrl ).type( JSONObject.class ).weakHandler( this, "callbackGCMCB" );
		callback.param( "type", "open" );
		callback.param( "app_id", mMain.config.getString( "ras_app_id" ) );
		callback.param( "android_id", mMain.gv.getSharedMem( "sys_android_id" ) );
		callback.param( "tid", to );
		aq.ajax( callback );
	}		
	public void callbackGCMCB( String url, JSONObject jo, AjaxStatus status ) {
		Log.d( TAG, "-callbackGCMCB:statusCode=" + status.getCode() );
	}			
	
    public abstract int getActivePage();
	
    /**
     * @brief must be overrided
     */
	public abstract void enterHomePage( int tabIndex );	
	
    /**
     * @brief must be overrided, if extra can open, then override return true
     * @param page_id 
     */	
	public abstract boolean canEnterExtraPage( String page_id );	
	
    /**
     * @brief must be overrided
     * @param page_id 
     */	
	public abstract void enterExtraPage( String page_id, AppNotifyData an );
	public abstract void exitExtraPage();
	
	/////////////////////////////////////////////////////////////////////////////////////////
    public String getFragmentTag(int position) {
        // This is the tag FragmentPagerAdapter gives its fragments inside the R.id.pager view.
        // Only fragments added that way are found; other positions give null.
        return "android:switcher:" + R.id.pager + ":" + position;
    }

    public Fragment getFragment( int position ) {
        return getSupportFragmentManager().findFragmentByTag( getFragmentTag( position ));
    }
    
    public Fragment getActiveFragment() {
    	return getFragment( getActivePage() );
    }    
    
    /**
     * When an extra page is open, ExtraIndex+1 extra pages follow the regular ones. Example:
     * PageCount 3 and ExtraIndex 1 give 5 pages.
     */
    public int getTotalPage() {
    	int count = 0;
    	if( ExtraOpened == true )
    		count = ExtraIndex + PageCount + 1;
    	else count = PageCount;
    	return count;
    }
    
    public void removeExistExtraPages() {
    	if( ExtraIndex < 0 ) return;	
		// The loop counts from the starting ExtraIndex, so exitExtraPage runs ExtraIndex+1 times
		// whatever it does to the index.
		for( int i = ExtraIndex; i >= 0 ; i-- ) {
			exitExtraPage();
		}    	
    }
    
    /**
     * @brief notify a message to the active fragment. it will call from activity
     */
    public void notifyActiveFragment( AppNotifyData an ) {
    	// The cast assumes every pager fragment is a RasBaseFragment; any other type throws
    	// ClassCastException.
    	RasBaseFragment fragment = (RasBaseFragment) getActiveFragment();
    	if( fragment != null )
	   		fragment.notifyEvent( an );
    }
    
    public void notifyFragment( int page, AppNotifyData an ) {
    	RasBaseFragment fragment = (RasBaseFragment) getFragment( page );
    	if( fragment != null )
	   		fragment.notifyEvent( an );
    }
    
    /**
     * @brief notify a message to all fragments. it will call from activity
     */
    public void notifyAllFragment( AppNotifyData an ) {

    	int count = getTotalPage();
    	Log.d( TAG, "notifyAllFragment:count=" + count );
    	for ( int i = 0; i < count; i++ ) {
    	    RasBaseFragment fragment = (RasBaseFragment) getFragment( i );
    	    Log.d( TAG, "notifyAllFragment index=" + i + ", fragment=" + fragment);
    	    if( fragment != null )
    	    	fragment.notifyEvent( an );
    	}
    }
    
    /**
     * @brief to notify button click 
     */ 
    public void notifyButtonClick( AppNotifyData an ) {
		notifyActiveFragment( an );
    }
    /**  
     * @brief to scale down the active fragment
     */
    public void notifyScaleDownTicker() {
    	Timer t = new Timer();
        t.schedule( new TimerTask() {
		int i = 0;
		@Override
		public void run() {
	    	setScaleAnimation( true );
	    	int total_tick = 20;
		    // Runs on the Timer's thread and posts 20 "scale-down-ui" messages about 10 ms apart.
		    // The handler then applies them on its own thread. ScaleAnimation stays true for the
		    // whole loop, so toggleSideMenu refuses in the meantime.
		    for( i = 1; i <= total_tick; i++ ) {
		        try {
		 			AppNotifyData an = new AppNotifyData( "scale-down-ui" );
					an.setParam( "scale", i );
		        	postMessage( AppDefine.NOTI_UI_CHANGE, an, 0 );
		            Thread.sleep( 10 );
		        } catch ( InterruptedException e ) {
		            e.printStackTrace();
		        }
		    }
		    setScaleAnimation( false );
		    t.cancel();
		}
    	}, 0);
    	// Runs on the calling thread before the timer task starts. isScaleMode reports the new
    	// state immediately, while the animation is still in progress.
    	setScaleMode( true );
    }
    /**  
     * @brief to scale up the active fragment
     */ 
    public void notifyScaleUpTicker() {
    	Timer t = new Timer();
    	t.schedule( new TimerTask() {
		int i = 0;
		@Override
		public void run() {
	    	setScaleAnimation( true );
	    	int total_tick = 20;
		    // Counts down 19 to 0 so the final message carries scale 0, which moveSideMenu turns
		    // back into full size.
		    for( i = (total_tick - 1); i >= 0; i-- ) {
		        try {
					AppNotifyData an = new AppNotifyData( "scale-up-ui" );
					an.setParam( "scale", i );
		        	postMessage( AppDefine.NOTI_UI_CHANGE, an, 0 );
		            Thread.sleep( 10 );
		        } catch ( InterruptedException e ) {
		            e.printStackTrace();
		        }
		    }
		    setScaleAnimation( false );
		    t.cancel();
		}
    	}, 0);
    	// As with scale-down, the mode flips at once rather than when the last tick is sent.
    	setScaleMode( false );
    }
    
	public void setSideMenuUseMode( boolean use ) {
		SideMenuUseMode = use;
	}
	
	public boolean getSideMenuUseMode() {
		return SideMenuUseMode;
	}
	
	public boolean getSideMenuOpenVisible() {
		if( iv_sidemenu_open.getVisibility() == View.VISIBLE )
			return true;
		else return false;
	}
	
	public void setSideMenuOpenVisible( boolean visible ) {
		if( visible == true ) {
			iv_sidemenu_open.setVisibility( View.VISIBLE );
	    	iv_sidemenu_open.startAnimation( ani_sidemenu_fadein );
	    } else {
	    	iv_sidemenu_open.setVisibility( View.GONE );
	    	iv_sidemenu_open.startAnimation( ani_sidemenu_fadeout );
	    }
	}
	
    /**  
     * @brief to close side menu, if it is open it scales the fragment back up 
     */
	public void closeSideMenu() {
		// Unlike toggleSideMenu, this does not check whether an animation is already running.
		if( isScaleMode() == true ) {
			closeAnimSideMenu();
			notifyScaleUpTicker();
		}
	}
    
	/**  
     * @brief to toggle side menu, if scale down/up during animation you can't toggle, it will return false 
     */
	public boolean toggleSideMenu() {
		// Refuses while either the scale ticks or the button animations are in progress. Callers
		// can check the return value to learn whether the toggle happened.
		if( isScaleAnimation() == true ) return false;
		if( isSideMenuAnimation() == true ) return false;
		if( isScaleMode() == true ) {
			closeAnimSideMenu();
			notifyScaleUpTicker();
		} else {
			openAnimSideMenu();
			notifyScaleDownTicker();
		}
		return true;
	}
		  
    /**  
     * @brief to move fragment, when scale down/up. to be called from fragment 
     */
	public void moveSideMenu( ViewGroup fragment, RasSideMenuBottom bottom, RasSideMenuRight right_menu, final String action, long tick ) {
		// Maps tick to a scale of 1 - 0.0075*tick, so tick=0 gives 1.0 (full size) and tick=20 gives
		// 0.85. The menus' alpha is 0.05*tick, so it goes from 0 at tick=0 to 1.0 at tick=20.
		float scale_percent = (float) ( 100.0f - (0.75 * tick) );
		float scale_f = (scale_percent / 100f );
		// Float.parseFloat throws if the stored density is missing or not numeric. Nothing here
		// catches it.
		float scale_density = Float.parseFloat(mMain.gv.getSharedMem( "sys_device_density" ) );
		
    	fragment.setScaleX( scale_f );
    	fragment.setScaleY( scale_f );
    	int bm_height = (int)(scale_density * 60); 
    	int scaled_top = (int)(fragment.getHeight() * scale_f);
    	int real_top = fragment.getHeight() - bm_height;
    	// real_top is the larger of the scaled height and the height minus the bar. The bar
    	// follows the shrinking fragment's bottom edge until it is fully shown, then stays put.
    	// Example: height 1000, density 2, so the bar is 120 high. At tick=5, scaled_top=962, so the top
    	// is 962. At tick=20, scaled_top=850 < 880, so the top stays at 880.
    	if( scaled_top >= (fragment.getHeight() - bm_height) ) real_top = scaled_top;
    	bottom.setTop( real_top );
    	bottom.setBottom( bottom.getTop() + bm_height );
    	
    	int rm_width = (int)(scale_density * 50); 
    	int scaled_width = (int)(fragment.getWidth() * scale_f);
    	int real_width = fragment.getWidth() - rm_width;
    	// Same clamp horizontally: the menu's left edge is the larger of the scaled width and the
    	// width minus the 50dp menu width.
    	if( scaled_width >= (fragment.getWidth() - rm_width) ) real_width = scaled_width;
    	right_menu.setLeft( real_width );
    	right_menu.setRight( real_width + rm_width );
		float alpha = (float) ( 0.05 * tick );
		bottom.setAlpha( alpha );
		right_menu.setAlpha( alpha );
		
    	// Scale-up ticks run 19 down to 0, so this hides the menus on the last three ticks (2, 1,
    	// 0). The fragment is back at full size when they disappear.
    	if( action.equals( "scale-up-ui" ) && tick <= 2 ) {
			bottom.setAlpha(0f);
    		bottom.setVisibility( View.GONE );
    		right_menu.setVisibility( View.GONE );
    	}
    	// Scale-down ticks run 1 to 20, so the menus become visible once, at tick 3. Alpha is
    	// forced to 0 here; the next tick sets it to 0.05*4 = 0.2, so they fade in rather than pop
    	// in.
    	if( action.equals( "scale-down-ui" ) && tick == 3 ) {
	    	bottom.setAlpha(0f);
    		right_menu.setAlpha(0f);
    		bottom.setVisibility( View.VISIBLE );
    		right_menu.setVisibility( View.VISIBLE );
    	}
    }
    
    /**  
     * @brief to run timer repeatly, for slide show, progress, etc 
     */
    public Timer notifyTicker( final String ticker_msg, final int msg_speed, final int total_tick ) {
    	Timer t = new Timer();
        t.schedule( new TimerTask() {
		int i = 0;
		@Override
		public void run() {
		    // Sends ticks 1 to total_tick; a total_tick of 0 or less sends nothing. Cancelling the
		    // returned Timer does not end a loop already inside run().
		    for( i = 1; i <= total_tick; i++ ) {
		        try {
					AppNotifyData an = new AppNotifyData( ticker_msg );
					an.setParam( "tick", i );
					postMessage( AppDefine.NOTI_UI_CHANGE, an, 0 );
		            Thread.sleep( msg_speed );
		        } catch ( InterruptedException e ) {
		            e.printStackTrace();
		        }
		    }
		    t.cancel();
		}
    	}, 0);
    	return t;
    	
    }
    
	volatile boolean bExitTickerSingle = false;
    public void stopNotifyTickerSingle() {
    	bExitTickerSingle = true;
    }
    /**  
     * @brief to run timer once, for slide show, progress, etc 
     */
    public Timer notifyTickerSingle( final String ticker_msg, final int msg_speed, final int total_tick ) {
    	Timer t = new Timer();
    	// The stop flag is cleared when the ticker is started, so a stopNotifyTickerSingle call made
    	// before the task runs still stops it. The flag is shared, so one stop call ends every single
    	// ticker running at that moment.
    	bExitTickerSingle = false;
        t.schedule( new TimerTask() {
		int i = 0;
		@Override
		public void run() {
		    for( i = 1; i <= total_tick; i++ ) {
		        try {
		        	if( bExitTickerSingle == true ) return;
					AppNotifyData an = new AppNotifyData( ticker_msg );
					an.setParam( "tick", i );
					postMessage( AppDefine.NOTI_UI_CHANGE, an, 0 );
		            Thread.sleep( msg_speed );
		        } catch ( InterruptedException e ) {
		            e.printStackTrace();
		        }
		    }
		}
    	}, 0);
    	return t;
    }
    
    public void selectDrawerItem( String drawer_item_id ) {
		AppNotifyData an = new AppNotifyData( "ras-drawer-click" );
		an.setParam( "id", drawer_item_id );
		notifyButtonClick( an );
	}
    
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Restores shared memory saved in onSaveInstanceState when the activity is recreated.
		if( savedInstanceState != null ) {
			Log.i( TAG, "onCreate:savedInstanceState=" + savedInstanceState );
			mMain.gv.loadSharedMem( savedInstanceState );
		}
	}	
	
	@Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        Log.i( TAG, "@onConfigurationChanged:" + newConfig );
        if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
    }
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Saved after super, alongside the framework's own state; onCreate reads it back.
		mMain.gv.saveSharedMem( outState );
		Log.i( TAG, "onSaveInstanceState:" + outState );
	}	
	
    /**
     *  You must override to check google play service may present in device
     */
	public boolean checkPlayServices() {
        return true;
	}
}

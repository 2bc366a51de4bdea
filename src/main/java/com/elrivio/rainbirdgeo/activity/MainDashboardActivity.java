/*
 * Hosts a single-page ViewPager of main tab fragments and a stack of overlay "extra" pages held in
 * frame containers, choosing each page by comparing a page-type string with the page names kept in
 * the app config. Notifications posted through postMessage reach a Handler that parses them back
 * from JSON into AppNotifyData and routes them. Button clicks go to notifyButtonClick, which opens
 * or closes extra pages or starts other activities, and UI notices go to the active fragment or to
 * all fragments. onCreate builds the action bar, pager and handler, then posts a forced sign-up or
 * login click depending on whether the stored member record has an id. The activity also handles
 * runtime permissions, FCM token upload after login, Facebook login, a share picker, and a
 * background timer that finishes the activity once it has stayed stopped long enough.
 */
package com.elrivio.rainbirdgeo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.common.AppTimer;
import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.ext.ElrivioRasSocketIO;
import com.elrivio.rainbirdgeo.fragment.AddressSearchFragment;
import com.elrivio.rainbirdgeo.fragment.CalamityListFragment;
import com.elrivio.rainbirdgeo.fragment.CalamityReportFragment;
import com.elrivio.rainbirdgeo.fragment.FeedBackFragment;
import com.elrivio.rainbirdgeo.fragment.LoginFragment;
import com.elrivio.rainbirdgeo.fragment.MainTabFragment;
import com.elrivio.rainbirdgeo.fragment.ReportHelpFragment;
import com.elrivio.rainbirdgeo.fragment.SignUpFragment;
import com.elrivio.rainbirdgeo.fragment.WebViewFragment;
import com.elrivio.rainbirdgeo.handler.RainbirdGeoProtocolHandler;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainDashboardActivity extends RasBaseFragmentActivity {

    /**
     * Layout resource that onCreate passes to setContentView; it must contain the pager and the
     * eight stack_frame containers used below.
     */
    public static final int layout_activity = R.layout.activity_main_dashboard;

    String TAG = "MainDashboardActivity";


    /**
     * Socket link used for alive replies and outgoing packets; clearSocketIO and setUserDisconnect
     * skip their call when it is null, while sendSocket and the ras-alive handler call it
     * directly.
     */
    ElrivioRasSocketIO mSocketIO;
    AppLog Log = AppLog.getInstance();
    /**
     * Shared app singleton: its config maps keys such as pg_login_view to page-type strings, and
     * its gv object holds shared app state such as the splash screen and shared memory values.
     */
    AppMain mMain = AppMain.getInstance();


    // user object
    RainbirdGeoMemberDB mUser = null;

    // views
    public static class MyAdapter extends FragmentPagerAdapter {
        /**
         * Pager adapter for the main tabs, whose page count the activity sets when it builds the
         * pager.
         */
        public String TAG = "Home:Adapter";
        AppMain mMain = AppMain.getInstance();
        AppLog Log = AppLog.getInstance();
        FragmentManager fragmentManager;
        /**
         * Number of pages reported to the pager. It starts from the constructor argument and moves
         * by one through addPage and delPage, and each of those calls notifyDataSetChanged so the
         * pager asks getCount and getItemPosition again.
         */
        int mPageCount;
        public MyAdapter(FragmentManager fm, int pageCount) {
            super(fm); mPageCount = pageCount;
            fragmentManager = fm;
        }
        /**
         * Only the count changes here; the title argument is not stored anywhere.
         */
        public void addPage(String title) { mPageCount++; notifyDataSetChanged(); }
        public void delPage() { mPageCount--; notifyDataSetChanged(); }
        @Override public int getCount() {
            return mPageCount;
        }
        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet, and
         * each call builds a new MainTabFragment tagged with the configured main-tab page type.
         */
        @Override public Fragment getItem(int position) {
            MainTabFragment fr = MainTabFragment.newInstance(position);
            fr.setCType(mMain.config.getString("pg_main_tab"));
            return fr;
        }
        @Override
        public int getItemPosition(Object object) {
            // FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<position>".
            // After delPage the count equals the position of the page that dropped off the end, so
            // only that page matches and is reported as gone. For example, with a count of 3,
            // delPage makes it 2, and the fragment tagged ":2" gets POSITION_NONE.
            if(((Fragment)object).getTag().equals("android:switcher:"+ R.id.pager+":"+mPageCount)) {
                Log.i(TAG, "@@@@Pager:page removed:"+mPageCount);
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }
    MyAdapter mAdapter;
    ViewPager mPager;

    /**
     * Container ids indexed by the extra-page index: enterExtraPage puts page n into mExtraIds[n],
     * so extra indices 0 to 7 map to stack_frame0 to stack_frame7.
     */
    private Integer[] mExtraIds = {
            R.id.stack_frame0, R.id.stack_frame1, R.id.stack_frame2, R.id.stack_frame3,
            R.id.stack_frame4, R.id.stack_frame5, R.id.stack_frame6, R.id.stack_frame7
    };

    View mainActionBarView;
    View subActionBarView;


    /**
     * True while the settings button shows the regist-contents icon
     * (setActionBarSettingLocalManager), false after setActionBarSetting restores the settings
     * icon.
     */
    boolean is_local_manage_mode = false;
    public boolean bChangedSubtitle = false;

    ImageView iv_btn_settings;

    /**
     * Shared by the settings button in the main action bar view and the back button in the sub
     * action bar view, both wired in setupActionbar.
     */
    View.OnClickListener mActionBarButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.iv_btn_settings:
                {
                    // sendMenuClick marks the click as forced, so it passes the 250 throttle in
                    // notifyButtonClick even right after another click.
                    sendMenuClick("settings");
                }
                break;
                case R.id.iv_btn_back:
                {
                    // The back arrow closes only the topmost extra page, the same as a home-back
                    // action bar notice.
                    exitExtraPage();
                }
                break;
                default:
                    break;
            }
        }
    };
    // state

    private AppTimer mButtonEvent;

    // protocol handler for registration
    RainbirdGeoProtocolHandler mAPI;

    // facebook
    private CallbackManager callbackManager;
    private  AccessToken mToken = null;


    // request points
    public static final int REQUEST_CODE_MY_PICK = 64200;
    /**
     * Request code for the GPSPermission activity; when it returns, onActivityResult checks the
     * GPS provider again.
     */
    public static final int REQUEST_GPS_STATUS = 10001;
    public static final int WRITE_REQUEST_CODE = 43;
    /**
     * onActivityResult hands results with this code to the Facebook callbackManager.
     */
    static public final int FACEBOOK_RESULT = 64206;

    /**
     * Static time in ms of the last back press seen on the main tab view; two presses within 2000
     * ms let the default back handling run.
     */
    static private long mBackPressed;
    /**
     * Counts 5-second ticks of the background timer; timerStop resets it to 0 so each stay in the
     * background counts from zero.
     */
    int tickCount = 0;
    // number of 5 second timer ticks allowed in background
    public static final int LIMIT_TIME_IN_BACKGROUND = (60*4);
    /**
     * Task and timer exist only while the activity is stopped: timerStart creates them in onStop
     * and timerStop clears both in onStart and onDestroy.
     */
    TimerTask timerTask = null;
    Timer timer = null;



    ActionBar actionBar;

    void hideStatusbar()
    {
        // Hides both the navigation bar and the status bar by setting system UI flags on the decor
        // view.
        this.getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    /**
     * Central click router. Every menu-click id either opens an extra page by its configured page
     * type, closes pages, or starts another activity. Most clicks then reach the base class and
     * restart the throttle timer, but login-success returns early and skips both.
     */
    @Override
    public void notifyButtonClick(AppNotifyData noti)
    {
        // prevent too fast click
        Log.d(TAG, "notifyButtonClick:term="+mButtonEvent.getTerm()+", noti="+noti);
        // Clicks that arrive 250 or less (as measured by mButtonEvent.getTerm) after the last
        // handled click are dropped, unless _must is Y. Forced clicks come from sendMenuClick and
        // the startup posts. The timer restarts only at the end of this method, so a dropped click
        // does not extend the window.
        if(mButtonEvent.getTerm() <= 250 && !noti.getString("_must").equals("Y"))
        {
            Log.w(TAG, "notifyButtonClick, too fast click! ignored, noti="+noti);
            return;
        }

        if (noti.getType().equals("menu-click")) {
            Log.d(TAG, "@@menu click:" + noti.getString("id"));

            if (noti.getString("id").equals("login-view")) {

                // All extra pages are removed first, so the login page opens alone on the stack.
                exitExtraPageAll();
                enterExtraPage(mMain.config.getString("pg_login_view"), noti);
            }
            else if (noti.getString("id").equals("sign-up"))
            {
                enterExtraPage(mMain.config.getString("pg_sign_up"), noti);
            }
            else if (noti.getString("id").equals("report-help"))
            {
                enterExtraPage(mMain.config.getString("pg_report_help"), noti);
            }
            else if (noti.getString("id").equals("cancel"))
            {
                exitExtraPage();
            }
            else if (noti.getString("id").equals("login-success"))
            {
                // The FCM token is sent before the login page closes, and getCurrentUser must
                // already hold the logged-in user for authSetFCMToken to send anything.
                authSetFCMToken();

                exitExtraPage();

                //처음 로그인 했을 때만 나오게 한다., 2번 이상 보이지 않게 한다.
                if(addShowCount("help_" + getCurrentUser().getUserId()) <= 1)
                {
                    enterExtraPage(mMain.config.getString("pg_report_help"), noti);
                }

                // Fragments learn of the login through this broadcast; the early return skips
                // super and leaves the throttle timer untouched.
                notifyAllFragment(noti);
                return;
            }
            else if (noti.getString("id").equals("turn-on-gps"))
            {
                Intent intent = new Intent();
                // GPSPermission reports back through onActivityResult with REQUEST_GPS_STATUS,
                // which broadcasts gps-turn-on if the GPS provider is now enabled.
                intent.setClass(this, GPSPermission.class);
                startActivityForResult(intent,  REQUEST_GPS_STATUS);
                overridePendingTransition(R.anim.ras_scaledown_enter, R.anim.ras_fadein);
            }
            else if (noti.getString("id").equals("calamity-report")) {
                enterExtraPage(mMain.config.getString("pg_calamity_report"), noti);
            }
            else if (noti.getString("id").equals("calamity-list")) {
                enterExtraPage(mMain.config.getString("pg_calamity_list"), noti);
            }
            else if (noti.getString("id").equals("feed-back")) {
                enterExtraPage(mMain.config.getString("pg_feedback"), noti);
            }
            else if (noti.getString("id").equals("address-list")) {
                enterExtraPage(mMain.config.getString("pg_address_list"), noti);
            }
            else if (noti.getString("id").equals("web-view")) {
                enterExtraPage(mMain.config.getString("pg_web_view"), noti);
            }
            else if (noti.getString("id").equals("make-phone-call"))
            {
                // ACTION_CALL dials at once, without a dialer screen. The intent is started only
                // when CALL_PHONE is granted; otherwise this branch does nothing.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + noti.getString("phoneNumber")));
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                }
                else {
                    startActivity(intent);
                }
            }

        }
        else if (noti.getType().equals("actionbar") )
        {
            // Action bar notices of this type handle only home-back, which closes the top extra
            // page; any other id falls through to super.
            if(noti.getString("id").equals("home-back"))
            {
                exitExtraPage();
            }
        }

        // Unmatched menu ids and every other notice type still reach the base class here.
        super.notifyButtonClick(noti);
        // mark time
        mButtonEvent.startTimer();
    }

    /**
     * Opens a page of type ctype on top of the extra stack. The index is raised before the
     * fragment is placed, so with an index of -1 the first page lands in slot 0. Its fragment tag
     * comes from getFragmentTag(extraIndex + pageCount), which is the same numbering getActivePage
     * uses: with one pager page, the first extra page is page 1. Synchronized, so two opens cannot
     * raise the index at the same moment.
     */
    @Override
    public synchronized void enterExtraPage(String ctype, AppNotifyData noti)
    {
        // A type already present anywhere on the stack is refused before any state changes, so the
        // index and open flag stay as they were.
        if(!canEnterExtraPage(ctype)) { Log.e(TAG, "@@can not enter ExtraPage:"+ctype); return; }

        setExtraOpened(true); incExtraIndex();
        Log.d(TAG, "enterExtraPage:extraOpened="+isExtraOpened()+", extraIndex="+getExtraIndex()+", url="+ctype);

        int nextIndex = getExtraIndex();
        Log.d(TAG, "enterExtraPage:before:extraOpened="+isExtraOpened()+", nextIndex="+nextIndex+", url="+ctype);
        // Each branch below replaces the contents of the frame at nextIndex, giving the new
        // fragment its page type and the triggering notice as parameters.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // get new fragment tag
        String fragName = getFragmentTag(getExtraIndex()+getPageCount());

        // 1. LoginFragment
        if(ctype.equals(mMain.config.getString("pg_login_view")))
        {
            LoginFragment frag = LoginFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_bottom_top_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);
        }
        // 2. SignUpFragment
        else if(ctype.equals(mMain.config.getString("pg_sign_up")))
        {
            SignUpFragment frag = SignUpFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_bottom_top_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);
        }
        else if(ctype.equals(mMain.config.getString("pg_report_help")))
        {
            ReportHelpFragment frag = ReportHelpFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_bottom_top_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);

        }
        // 9. CalamityReportFragment
        else if(ctype.equals(mMain.config.getString("pg_calamity_report")))
        {
            CalamityReportFragment frag = CalamityReportFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_bottom_top_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);

        }
        // 10. CalamityListFragment
        else if(ctype.equals(mMain.config.getString("pg_calamity_list")))
        {
            CalamityListFragment frag = CalamityListFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            // List and web pages enter sideways; exitExtraPage gives these two types the matching
            // right-left exit animation, and the other types slide up from the bottom.
            trans.setCustomAnimations(R.anim.ras_right_left_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);
        }
        // 11. FeedBackFragment
        else if(ctype.equals(mMain.config.getString("pg_feedback")))
        {
            FeedBackFragment frag = FeedBackFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_bottom_top_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);
        }
        // 12. AddressSearchFragment
        else if(ctype.equals(mMain.config.getString("pg_address_list")))
        {
            AddressSearchFragment frag = AddressSearchFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_bottom_top_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);
        }
        // 13. WebViewFragment
        else if(ctype.equals(mMain.config.getString("pg_web_view")))
        {
            WebViewFragment frag = WebViewFragment.newInstance(getTotalPage());
            frag.setCType(ctype); frag.setParameter(noti);
            trans.setCustomAnimations(R.anim.ras_right_left_enter, 0);
            trans.replace(mExtraIds[nextIndex], frag, fragName);
        }

        else {
            // A deep-link uri or a name no page has: nothing opens, so the index and open state
            // raised above are undone.
            Log.i(TAG, "엑스트라를 지원하지 않는 deep linking uri:" + ctype);
            decExtraIndex(); setExtraOpened(getExtraIndex() >= 0);
            return;
        }
        // commit only schedules the transaction, so the new fragment is attached on a later pass
        // of the main thread and not before this method returns.
        trans.commit();

    }


    /**
     * Closes the topmost extra page. It picks an exit animation by the page's type, removes the
     * fragment, and lowers the index. It then clears the saved fragment, starts the
     * remove-back-image ticker, and tells the page that becomes active that it was selected.
     */
    @Override
    public void exitExtraPage()
    {
        // Nothing is open: the index is forced back to -1, the value enterExtraPage raises to 0
        // for the next page.
        if(!isExtraOpened())
        {
            Log.i(TAG, "-no more extraPages");
            setExtraIndex(-1);
            return;
        }

        Log.v(TAG, "exitExtraPage():extraIndex="+getExtraIndex());
        // destroy current page
        RasBaseFragment rFragment = (RasBaseFragment)getActiveFragment();
        if(rFragment == null)
        {
            Log.e(TAG, "ERROR:exitExtraPage:find fragment:extraIndex="+getActivePage());
            AppUtil.exitApplication(this, -1);
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();


        // class or not compare, SignUpFragment has another exit effect.
        if(rFragment.getCType().equals(mMain.config.getString("pg_login_view")))
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_bottom_top_exit);
        }
        // 9. CalamityReportFragment
        else if(rFragment.getCType().equals(mMain.config.getString("pg_calamity_report")))
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_bottom_top_exit);
        }
        // 11. FeedBackFragment
        else if(rFragment.getCType().equals(mMain.config.getString("pg_feedback")))
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_bottom_top_exit);
        }
        // 12. AddressListFragment
        else if(rFragment.getCType().equals(mMain.config.getString("pg_address_list")))
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_bottom_top_exit);
        }
        // 10. CalamityListFragment
        else if(rFragment.getCType().equals(mMain.config.getString("pg_calamity_list")))
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_right_left_exit);
        }
        // 13. WebViewFragment
        else if(rFragment.getCType().equals(mMain.config.getString("pg_web_view")))
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_right_left_exit);
        }
        else
        {
            trans.setCustomAnimations(R.anim.ras_fadein, R.anim.ras_top_bottom_exit);
        }

        trans.remove(rFragment);
        trans.commit();
        // Lowered after the remove is committed, so the index now points at the page underneath.
        decExtraIndex();

        // Example: closing the only page takes the index from 0 to -1, so the stack is marked
        // closed and getActivePage falls back to the pager's current item.
        if(getExtraIndex() < 0) { setExtraOpened(false); setExtraIndex(-1); }
        setFragmentSaved(null);

        notifyTicker("remove-back-image", 30, 20);

        // Goes to whichever page is now active, either the next lower extra page or the current
        // main tab.
        AppNotifyData selectNoti = new AppNotifyData("page-selected");
        notifyActiveFragment(selectNoti);

    }

    /**
     * This removes every extra page, from the top down.
     */
    public void exitExtraPageAll()
    {
        removeExistExtraPages();
    }

    /**
     * Sets up the action bar for a page type. The bar is hidden first, so every branch that does
     * not call show, including the default branch, leaves it hidden. Only the site list, while a
     * user is set, and the four subtitle page types make it visible.
     */
    @Override
    public void setSideMenu(String ctype, AppNotifyData noti)
    {
        actionBar.hide();


        if(mMain.config.getString("pg_login_view").equals(ctype))
        {
            actionBar.hide();
        }
        else if(mMain.config.getString("pg_sign_up").equals(ctype))
        {
            actionBar.hide();
        }

        else if(mMain.config.getString("pg_report_help").equals(ctype))
        {
            actionBar.hide();
        }
        else if(mMain.config.getString("pg_main_tab").equals(ctype))
        {
            actionBar.hide();
        }
        else if(mMain.config.getString("pg_calamity_report").equals(ctype))
        {



            actionBar.hide();

        }
        else if(mMain.config.getString("pg_calamity_list").equals(ctype))
        {

            actionBar.hide();
        }
        else if(mMain.config.getString("pg_feedback").equals(ctype))
        {

            actionBar.hide();
        }
        else if(mMain.config.getString("pg_address_list").equals(ctype))
        {

            actionBar.hide();
        }

        else if(mMain.config.getString("pg_main_site_list").equals(ctype))
        {
            // Without a current user the bar stays hidden even on the site list.
            if(mUser != null)
            {
                Log.d(TAG, "setSideMenu:pg_main_site_list");

                actionBar.show();
                ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT );
                // Installs the main bar view and puts the settings button back into its normal
                // icon and mode, visible.
                actionBar.setCustomView(mainActionBarView, params);

                setActionBarSetting();
                setActionBarSettingVisible(View.VISIBLE);
            }
            else
            {
                actionBar.hide();
            }
        }
        // actionbar subtitle
        else if(mMain.config.getString("pg_site_regist_view").equals(ctype))
        {
            Log.d(TAG, "setSideMenu:pg_site_regist_view");
            actionBar.show();
            // For these four page types noti must not be null, because its title is read for the
            // sub bar.
            setSubActionBarTitle(subActionBarView, noti.getString("title"));
        }
        else if(mMain.config.getString("pg_panel_manage_view").equals(ctype))
        {
            Log.d(TAG, "setSideMenu:pg_panel_manage_view");
            actionBar.show();
            setSubActionBarTitle(subActionBarView, noti.getString("title"));
        }
        else if(mMain.config.getString("pg_panel_edit_view").equals(ctype))
        {
            Log.d(TAG, "setSideMenu:pg_panel_edit_view");
            actionBar.show();
            setSubActionBarTitle(subActionBarView, noti.getString("title"));
        }
        else if(mMain.config.getString("pg_subtitle_manage_view").equals(ctype))
        {
            Log.d(TAG, "setSideMenu:pg_subtitle_manage_view");
            actionBar.show();
            setSubActionBarTitle(subActionBarView, noti.getString("title"));
        }
        else {
            Log.d(TAG, "setSideMenu:default:url="+ctype);
        }
    }
    public void setActionBarSettingLocalManager()
    {
        iv_btn_settings.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ps_btn_regist_contents));
        is_local_manage_mode = true;
    }
    public void setActionBarSetting()
    {
        iv_btn_settings.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ps_btn_settings));
        is_local_manage_mode = false;
    }
    //visible 상수 -> value
    //Shown : 0x00000000,
    //Gone  : 0x00000008
    public void setActionBarSettingVisible(int value)
    {
        iv_btn_settings.setVisibility(value);
    }
    /**
     * The title goes into v's tv_title, but subActionBarView is installed regardless of v; the
     * callers here pass subActionBarView itself.
     */
    void setSubActionBarTitle(View v, String title)
    {
        TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
        tv_title.setText(title);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams( ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT );
        actionBar.setCustomView(subActionBarView, params);
    }

    public void sendMenuClick(String menuId)
    {
        // Posted with NOTI_BUTTON_CLICK and no delay, the code the handler routes to
        // notifyButtonClick, so the click runs on a later pass of the handler's thread instead of
        // inside the caller.
        AppNotifyData noti = new AppNotifyData("menu-click");
        noti.setParam("id", menuId);
        noti.setParam("_must", "Y");
        postMessage(AppDefine.NOTI_BUTTON_CLICK, noti, 0);
    }

    //----------------------------------------
    @Override
    public void intentService(String action, Intent intent) {

        Log.d(TAG, "@savedInstanceState:intentService:"+action+"::intent="+intent);

    }

    //----------------------------------------

    @Override
    public int getActivePage()
    {
        // Extra pages are numbered after the pager pages. For example, with a page count of 1 and
        // an extra index of 2, the active page is 3; with no extras open it is the pager's current
        // item.
        if(isExtraOpened()) return getExtraIndex()+getPageCount();
        else return mPager.getCurrentItem();
    }
    @Override
    public boolean canEnterExtraPage(String ctype)
    {
        // Scans every slot from the first extra page up to the total page count. A fragment
        // already open with the same page type makes the result false.
        Log.d(TAG, "canEnterExtraPage:start="+getPageCount()+", total="+getTotalPage());
        for(int i=getPageCount(); i < getTotalPage(); i++)
        {
            try
            {
                RasBaseFragment f = (RasBaseFragment)getFragment(i);
                if(f.getCType().equals(ctype)) return false;
            }
            catch(Exception e) {
                Log.e(TAG, "canEnterExtraPage:index="+i+", Exception:"+e.toString());
            }
        }

        return true;
    }
    @Override
    public void enterHomePage(int selected_index)
    {
    }

    @Override
    public void registerGcmInBackground(Context c)
    {
    }
    //----------------------------------------
    @Override
    public void setupSocketIO()
    {
        Log.i(TAG, "@setupSocketIO()");
    }
    @Override
    public void clearSocketIO()
    {
        Log.i(TAG, "@clearSocketIO()");
        // Only the socket's connection is cleared; the field keeps its reference.
        if(mSocketIO != null) mSocketIO.clearConnect();
    }
    public void setUserDisconnect(boolean bDisconnected)
    {
        if(mSocketIO != null) mSocketIO.setUserDisconnect(bDisconnected);
    }

    void setupActionbar(Bundle savedInstanceState)
    {

        // Uses the platform ActionBar, not the support one. The bar shows only custom views, with
        // the home icon, up arrow and title turned off.
        actionBar = getActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Both bar layouts are inflated once here and reused. setSideMenu and setSubActionBarTitle
        // swap between them, so they must exist before either runs.
        mainActionBarView = LayoutInflater.from(this).inflate(R.layout.ps_actionbar_main_layout, null);
        subActionBarView = LayoutInflater.from(this).inflate(R.layout.ps_actionbar_sub_layout, null);

        iv_btn_settings = (ImageView)mainActionBarView.findViewById(R.id.iv_btn_settings);
        iv_btn_settings.setOnClickListener(mActionBarButtonClickListener);


        ImageView iv_btn_back = (ImageView)subActionBarView.findViewById(R.id.iv_btn_back);
        iv_btn_back.setOnClickListener(mActionBarButtonClickListener);
        // The bar starts hidden until setSideMenu shows it for a page type that needs it.
        actionBar.hide();
    }

    void setupPagerLayout(Bundle savedInstanceState)
    {

        // ViewPager and its adapter use support library
        // fragments, so use getSupportFragmentManager.
        mPager = (ViewPager) findViewById(R.id.pager);

        /*
         * viewpager의 총 페이지 개수를 결정하는 구문.
         */

        setPageCount(1);
        // The page count is set to 1 before the adapter is built, so the pager starts with a
        // single main tab.
        mAdapter = new MyAdapter(getSupportFragmentManager(), getPageCount());
        mPager.setAdapter(mAdapter);
        // Keeps pageCount + 3 pages alive beside the current one, which is 4 with a single page.
        mPager.setOffscreenPageLimit(getPageCount()+3);

        // 50 px gap between pages, filled with the pager margin color.
        mPager.setPageMargin(50);
        mPager.setPageMarginDrawable(getResources().getDrawable(R.color.hi_color_pager_margin));

        // pivot at the top-left corner
        mPager.setPivotX(0);
        mPager.setPivotY(0);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }
    void setupLayout(Bundle savedInstanceState)
    {
        // The action bar is set up before the pager.
        setupActionbar(savedInstanceState);
        setupPagerLayout(savedInstanceState);
    }

    void setupHandler(Bundle savedInstanceState)
    {
        // mButtonEvent is created here, so notifyButtonClick must not run before setupHandler.
        mButtonEvent = new AppTimer();

        // Each message carries a Bundle with the notice code under "what" and the notice JSON
        // under "data". A missing or malformed JSON string throws, and the exception is logged and
        // the message dropped.
        setHandler(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try {
                    Bundle data = msg.getData();
                    int type = data.getInt("what");
                    String jsonData = data.getString("data");
                    JSONObject obj = new JSONObject(jsonData);
                    AppNotifyData noti = new AppNotifyData(obj);

                    switch (type)
                    {
                        // Only ras-alive notices are handled here, answered with an alive packet
                        // over the socket.
                        case AppDefine.NOTI_SOCKET_DATA: {
                            if(noti.getType().equals("ras-alive"))
                            {
                                mSocketIO.sendAlive();
                            }
                                }
                                break;
                        case AppDefine.NOTI_BUTTON_CLICK:
                        {
                            notifyButtonClick(noti);
                        }
                            break;

                        // other noti
                        case AppDefine.NOTI_UI_CHANGE: {
                            // Message deletes and changes, map reloads and report completions go
                            // only to the active fragment. report-popup goes to all fragments, and
                            // any other UI type is ignored.
                            if(noti.getType().equals("delete-message"))
                            {
                                notifyActiveFragment(noti);
                            }
                            else if(noti.getType().equals("change-message"))
                            {
                                notifyActiveFragment(noti);
                            }
                            else if(noti.getType().equals("reload-map"))
                            {
                                notifyActiveFragment(noti);
                            }
                            // 신고 정보 등록시 Notify
                            else if(noti.getType().equals("report-complete"))
                            {
                                notifyActiveFragment(noti);
                            }
                            else if(noti.getType().equals("report-popup"))
                            {
                                Log.v(TAG, "report-popup");
                                notifyAllFragment(noti);
                            }

                        }
                        break;

                        default:
                            Log.w(TAG, "unknown message type:what="+type);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "handler:Exception:"+e);
                }
            }
        });
    }

    /**
     * Builds an ACTION_SEND text share with subject, body and stream, then lists every activity
     * that can receive it. ACTION_PICK_ACTIVITY returns the chosen intent instead of launching it,
     * so the choice comes back to onActivityResult under REQUEST_CODE_MY_PICK. That handler starts
     * the choice unless its component name contains "facebook". If no activity matches, nothing is
     * shown.
     */
    public void doSocialShare(String subject, String body,Uri uri)
    {

        //전달할 인텐트 생성
        List otherApps	= new ArrayList();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, 0);
        if (resInfo.isEmpty() == false)
        {
            for (ResolveInfo info : resInfo) {
                // These per-app intents carry only the type and the package name, not the subject,
                // body or stream.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(info.activityInfo.packageName.toLowerCase());
                otherApps.add(intent);
            }
            Intent pickIntent = new Intent();
            pickIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
            pickIntent.putExtra(Intent.EXTRA_TITLE, subject);
            pickIntent.putExtra(Intent.EXTRA_INTENT, sendIntent);
            pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherApps.toArray());

            startActivityForResult(pickIntent, REQUEST_CODE_MY_PICK);
        }

    }


    final static public int INITIAL_REQUEST = 1337;
    /**
     * Order matters: the INITIAL_REQUEST result handler reads grantResults[0] as fine location and
     * grantResults[1] as phone state.
     */
    final static public String[] INITIAL_PERMS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };
    final static public int USER_PERMS_REQUEST = 1338;
    /**
     * The USER_PERMS_REQUEST handler checks only grantResults[0], which is READ_CONTACTS.
     */
    public  final static String[] USER_PERMS = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
    };
    public final static int LOCATION_REQUEST = 1340;
    public final static String[] LOCATION_PERMS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    public final static int CALL_PHONE = 1341;

    public final static int CONTACTS_REQUEST = 1339;

    public final static int STORAGE_REQUEST = 1342;
    public final static String[] STORAGE_PERMS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    public void getStoragePermission()
    {
        // Runtime requests exist only from API 23 (M); below that, nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(STORAGE_PERMS, STORAGE_REQUEST);
        }

    }

    public void getUserPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(  USER_PERMS , USER_PERMS_REQUEST);
        }
    }

    public boolean canAccessStorage() {
        return(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    public boolean canAccessLocation() {
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    public boolean canAccessContacts()
    {
        return (hasPermission(Manifest.permission.READ_CONTACTS));
    }

    public boolean canAccessPhone()
    {
        return (hasPermission(Manifest.permission.CALL_PHONE));
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String perm) {
        // The version check comes first, so this returns false on any device below API 23, and
        // checkSelfPermission runs only on 23 and up.
        return(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(perm)== PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Storage and user-permission grants are broadcast to all fragments, so a fragment waiting on
     * one of them can carry on. Any denial of the initial permissions finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        Log.v(TAG, "PermissionsResult::requestCode=" + requestCode);
        switch(requestCode)
        {
            case STORAGE_REQUEST: {
                // An empty result array means the request was cancelled, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "PermissionsResult::allowed");
                    AppNotifyData noti = new AppNotifyData("storage-permission");
                    noti.setParam("id", "getStoragePermission");
                    notifyAllFragment(noti);

                } else {
                    Log.v(TAG, "PermissionsResult:: not allowed");
                }
               break;
            }
            case USER_PERMS_REQUEST:{
                if ((grantResults.length > 0) && (grantResults[0]== PackageManager.PERMISSION_GRANTED)) {
                    Log.v(TAG, "PermissionsResult::allowed");
                    AppNotifyData noti = new AppNotifyData("user-permission");
                    noti.setParam("id", "getUserPermission");
                    notifyAllFragment(noti);


                } else {

                    Log.v(TAG, "PermissionsResult:: not allowed");

                }
                break;
            }
            // If either location or phone state is denied, or the result array is empty, the
            // activity finishes.
            case INITIAL_REQUEST:{
                if ((grantResults.length > 0) && (grantResults[0]== PackageManager.PERMISSION_GRANTED)) {
                    Log.v(TAG, "PermissionsResult::allowed 0 ");
                } else {

                    Log.v(TAG, "PermissionsResult:: not allowed");
                    finish();

                }
                if ((grantResults.length > 0) && (grantResults[1]== PackageManager.PERMISSION_GRANTED)) {
                    Log.v(TAG, "PermissionsResult::allowed 1");
                } else {

                    Log.v(TAG, "PermissionsResult:: not allowed");
                    finish();


                }
                break;
            }
            default:
                break;
        }


    }

    /**
     * Sends this device's FCM token to the server for the current user. It needs a user whose
     * information holds an accessToken; when that key is missing, the JSON read throws and the
     * exception is only logged. The terminal id is empty when READ_PHONE_STATE is not granted, as
     * getDeviceUUID shows.
     */
    public void authSetFCMToken()
    {
        Log.d(TAG, "authSetFCMToken");
        try {

            RainbirdGeoMemberDB user = getCurrentUser();
            if(user != null)
            {

                AppNotifyData data = new AppNotifyData("auth-set-fcm-token");
                String token = FirebaseInstanceId.getInstance().getToken();

                Log.v(TAG, "FIREBASE:token="+token);
                data.setParam("terminalId", getDeviceUUID());
                data.setParam("token", token);

                mAPI.setParameter(data);
                mAPI.setAccessToken(user.getUserInformation().getString("accessToken"));
                // The callback name passed here as a string is authSetFCMTokenCB, the method
                // below.
                mAPI.request("authSetFCMToken", "authSetFCMTokenCB", "auth");
            }
            else
            {
                Log.w(TAG, "USER is NULL PLEASE CHECK!!");
            }

        } catch (Exception e) {
            Log.e(TAG, "authSetFCMToken Exception");
        }
    }
    /**
     * A 200 reply with JSON counts as success only when ckError equals the success code checked
     * below; other codes are only logged. A 400 is only logged, and any other status shows the
     * network error. A reply without ckError throws and also shows the network error.
     */
    public void authSetFCMTokenCB(String url, JSONObject json, AjaxStatus status)
    {
        Log.v(TAG, "-authSetFCMTokenCB="+status.getSource()+", statusCode="+status.getCode());
        try
        {
            if(status.getCode() == 200 && json != null)
            {
                Log.v(TAG, "-authSetAppSettingsCB Object="+json.toString());
                String ckerror = json.getString("ckError");
                if(ckerror.equals("S000001"))
                {
                    Log.v(TAG, "authSetAppSettingsCB success");
                }
                else
                {
                    Log.w(TAG, "Read failed:"+json.toString());
                }
            }
            else if(status.getCode() == 400)
            {
                Log.w(TAG, "#가입유무:로그인 오류:"+status.getCode());
            }
            else
            {
                displayError(getString(R.string.network_error));
            }
        }catch (Exception e)
        {
            Log.w(TAG, "#결과 오류 :로그인 오류:"+status.getCode());
            displayError(getString(R.string.network_error));
        }
    }
    //----------------------------------------
    void processRasConnected(AppNotifyData noti)
    {
        Log.d(TAG, "RasSocketIO:processRasConnected:"+noti);

        // The steps run in order and stop early. An unknown device closes the top extra page. A
        // device_type that is not empty and not "editor" also closes it, so "" and "editor" pass
        // but "viewer" does not. A non-empty site_id is then saved to shared memory before every
        // fragment is notified.
        if(noti.getString("device_id").equals("unknown-device")) { exitExtraPage(); return; }
        displayInformation("", 0, "동기화서버에 접속 되었습니다");
        if(!noti.getString("device_type").isEmpty() && !noti.getString("device_type").equals("editor"))
        {
            exitExtraPage(); return;
        }
        if(!noti.getString("site_id").isEmpty())
        {
            mMain.gv.setSharedMem("site_id", noti.getString("site_id"));
        }
        notifyAllFragment(noti);

    }

    public void sendSocket(String uri, AppNotifyData noti)
    {
        // mSocketIO is called directly here, so the socket must already be set before any send.
        mSocketIO.sendPacket(uri, noti.getObject());
    }

    public RainbirdGeoMemberDB getCurrentUser()
    {
        return mUser;
    }

    public void setUser(RainbirdGeoMemberDB user){
        this.mUser = user;
    }

    public RainbirdGeoMemberDB updateUser(JSONObject userInformation)
    {
        // Replaces the in-memory user with a record built from the server JSON and writes it to
        // the database; the returned user is that same new record.
        mUser = new RainbirdGeoMemberDB(userInformation);
        mUser.upsertDB();
        return getCurrentUser();
    }

    /**
     * Overloads Context.startActivity by taking a Bundle instead of an Intent; it picks the first
     * page to show.
     */
    void startActivity(Bundle savedInstanceState)
    {
        Log.v(TAG, "startActivity");

        try
        {
            // isNull is true both when "id" is missing and when it holds JSON null. Either case
            // posts a forced sign-up click, and otherwise a forced login-view click is posted. An
            // exception, such as null user information, is logged and no page opens.
            boolean hasNoAccount = getCurrentUser().getUserInformation().isNull("id");
            Log.v(TAG, "유저 정보가 없습니까?"+hasNoAccount);


            //1. 유저 정보가 없다면회원가입을 위한 레이아웃으로 이동
            if(hasNoAccount==true)
            {
                Log.v(TAG, "저장된 유저 정보가 없습니다. 가입 화면으로 가주세요.");
                AppNotifyData noti = new AppNotifyData("menu-click");
                noti.setParam("id", "sign-up");
                noti.setParam("_must", "Y");
                postMessage(AppDefine.NOTI_BUTTON_CLICK, noti, 0);
            }

            //유저 정보가 있다면 로그인 레이아웃으로 이동
            else
            {
                Log.v(TAG, "저장된 유저 정보가 있습니다. 로그인해 주세요.");
                AppNotifyData noti = new AppNotifyData("menu-click");
                noti.setParam("id", "login-view");
                noti.setParam("_must", "Y");
                postMessage(AppDefine.NOTI_BUTTON_CLICK, noti, 0);
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "General ERROR");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: Realm is initialised before the member record is built. The handler
        // exists before startActivity posts its click, and mAPI exists before any login-success
        // can call authSetFCMToken.
        super.onCreate(savedInstanceState);
        setContentView(layout_activity);

        //realmDB
        Realm.init(this);


        if(savedInstanceState != null) Log.i(TAG, "onCreate:savedInstanceState="+savedInstanceState);
        setupLayout(savedInstanceState);
        setupHandler(savedInstanceState);

        mMain.gv.hideSplash();
        mMain.gv.getMemInfo();
        // The starting user record is built from the activity tag rather than from server JSON;
        // updateUser later replaces it.
        mUser = new RainbirdGeoMemberDB(TAG);
        mAPI = new RainbirdGeoProtocolHandler(this, this);


        startActivity(savedInstanceState);


    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent:"+intent);
        // A notification that reopens the running activity is shown as a dialog before the intent
        // is logged.
        fcmMessageDisplay(intent);
        intentService("onNewIntent", intent);
        mMain.gv.hideSplash();
    }

    void fcmMessageDisplay(Intent intent)
    {
        Log.v(TAG, "fcmMessageDisplay");
        try
        {
            // Only extras of type CK-FCM are shown. An intent with no extras, or with no type,
            // throws, and the exception is caught and logged.
            String message_type = intent.getExtras().getString("type");
            if(message_type.equals("CK-FCM")) {
                Log.v(TAG, "CK-FCM: type=" + intent.getExtras().getString("type"));
                Log.v(TAG, "CK-FCM: title=" + intent.getExtras().getString("title"));
                Log.v(TAG, "CK-FCM: message=" + intent.getExtras().getString("message"));
                Log.v(TAG, "CK-FCM: url=" + intent.getExtras().getString("url"));
                String title = intent.getExtras().getString("title");
                String message = intent.getExtras().getString("message");
                String url = intent.getExtras().getString("url");

                // Without a url the notice is a plain dialog; with one, the dialog's OK opens the
                // url as an extra page type.
                if(url == null || url.isEmpty())
                {
                    displayMessage(title, message);
                }
                //url 존재 화면 이동
                else
                {
                    displayMenuClickMessage(title, message, url);
                }
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
            Log.e(TAG, "fcmMessageDisplay ERROR");
        }

    }

    public boolean isGpsEnabled()
    {
        LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void startFacebookLogin()
    {

        // Each call builds a new CallbackManager, and onActivityResult forwards FACEBOOK_RESULT to
        // whichever manager was built last. onActivityResult uses that field for FACEBOOK_RESULT
        // without a null check, and only this method assigns it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        //페이스북 로그인 설정
        mToken = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();

        Log.v(TAG, "FACEBOOK Profile = "+profile);

        // Login starts before the callback is registered; the result comes back later through
        // onActivityResult, after registerCallback has run.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mToken = loginResult.getAccessToken();
                // After login succeeds, a graph request for the user's id, name and email runs
                // asynchronously. The result is passed to every fragment as a facebook-login
                // notice.
                GraphRequest request = GraphRequest.newMeRequest(mToken, new GraphRequest.GraphJSONObjectCallback() {

                    // 페이스 북 회원 정보 얻어오는 부분
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        if (response.getError() == null) {
                            Log.v(TAG, "facebook: result_ok");
                        }
                        Log.v(TAG, "facebook: 로그인 결과" + response.toString());
                        try {
                            // JSONObject.getString throws when the key is absent, so if the user
                            // withheld email or the request failed, the notice is never sent and
                            // the exception is only printed.
                            Log.v(TAG, "facebook: email=" + jsonObject.getString("email"));
                            Log.v(TAG, "facebook: name=" + jsonObject.getString("name"));
                            Log.v(TAG, "facebook: socialId=" + mToken.getUserId());

                            AppNotifyData noti = new AppNotifyData("facebook-login");
                            noti.setParam("id", "facebook");
                            noti.setParam("email", jsonObject.getString("email"));

                            noti.setParam("socialType", 3);
                            noti.setParam("name", jsonObject.getString("name"));
                            noti.setParam("socialId", mToken.getUserId());
                            notifyAllFragment(noti);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "facebook: Canceled");
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        Log.d(TAG, "@onActivityResult:WRITE_REQUEST_CODE:(TODO):requestCode="+requestCode+", resultCode="+resultCode);
        // An OK result with data only logs the returned URI; OK with no data shows an error and
        // returns.
        if(requestCode == WRITE_REQUEST_CODE && resultCode==Activity.RESULT_OK)
        {
            if(data != null)
            {
                Uri uri = data.getData();
                Log.i(TAG, "@onActivityResult:WRITE_REQUEST_CODE:Uri: " + uri.toString());
            }
            else
            {
                displayError("@onActivityResult:WRITE_REQUEST_CODE:Invalid result");
                return;
            }
        }
        else if(requestCode == FACEBOOK_RESULT)
        {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == REQUEST_CODE_MY_PICK)
        {
            Log.v(TAG, "How to tell which app is selected????");
            // The chosen share intent is started here unless its component name contains
            // "facebook". A null result, or one with no component, is ignored.
            if(data!=null && data.getComponent()!=null && !TextUtils.isEmpty(data.getComponent().flattenToShortString()))
            {
                String appName = data.getComponent().flattenToShortString();
                Log.v(TAG, "App Name =" + appName);
                if(appName.contains("facebook"))
                {
                    Log.v(TAG, "facebook 선택 됐습니다.");
                }
                else
                {
                    Log.v(TAG, "다른 앱 선택 됐습니다.");
                    startActivity(data);
                }
            }
        }
        else if(requestCode==REQUEST_GPS_STATUS)
        {
            Log.v(TAG, "REQUEST_GPS_STATUS");

                // When GPS is enabled, every fragment is told gps-turn-on; otherwise the result is
                // only logged.
                if(isGpsEnabled())
                {
                    Log.v(TAG, "REQUEST_GPS_STATUS 메세지 전송 ");
                    AppNotifyData noti = new AppNotifyData("gps-turn-on");
                    notifyAllFragment(noti);
                }
            else
            {
                Log.v(TAG, "REQUEST_GPS_STATUS 앱 종료");
            }
        }
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();
        mMain.gv.setActivityStatus(this, "onStart");
        // Returning to the foreground stops the background timer and resets its tick count.
        timerStop();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        mMain.gv.setActivityStatus(this, "onStop");
        // Going into the background starts the timer that may finish the activity.
        timerStart();

    }

    // 타이머 일정시간이 지나면 앱을 자동으로 종료
    private synchronized void timerStart()
    {
        // The task is built only when none exists, and the timer is scheduled only when none is
        // running, so repeated onStop calls do not stack timers. The first tick runs at once,
        // setting the count to 1, and then every 5000 ms. The count passes 240 on tick 241, which
        // is 1200 s (20 minutes) after onStop, and finish is then called from the Timer thread.
        if(timerTask==null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    tickCount++;
                    Log.v(TAG, "Timer ="+tickCount);
                    if(tickCount>LIMIT_TIME_IN_BACKGROUND)
                    {
                        timerStop();
                        finish();
                    }
                }
            };
        }
        if(timer==null)
        {
            timer = new Timer();
            timer.schedule(timerTask, 0, 5000);
        }
    }
    private synchronized void timerStop()
    {
        // The cancelled Timer is dropped because a cancelled java.util.Timer cannot be scheduled
        // again; the next timerStart creates a new one.
        timerTask = null;
        tickCount = 0;
        if(timer!= null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {

        // With no active fragment the press is ignored, so the activity cannot be closed this way.
        RasBaseFragment rFragment = (RasBaseFragment)getActiveFragment();

        if(rFragment == null)
        {
            Log.d(TAG, "NO active fragment:except main dashboard.");
            return;
        }
        Log.v(TAG, "@active fragment name="+rFragment.getCType()+", index="+getActivePage());

        boolean isLoginPage = mMain.config.getString("pg_login_view").equals(rFragment.getCType());
        Log.v(TAG, "isLoginPage="+isLoginPage);
        boolean isSignUpPage = mMain.config.getString("pg_sign_up").equals(rFragment.getCType());
        Log.v(TAG, "isSignUpPage="+isSignUpPage);

        Log.v(TAG, "isExtraOpened()="+isExtraOpened());
        // active frament is extra ?


        if(isExtraOpened() && isSignUpPage == false) {

            Log.v(TAG, "엑스트라 오픈 sign up 오픈");
            try {
                // deep inside webpage
                if (rFragment.getCTypeSimple().equals("http")) {
                    boolean isback = rFragment.tryGoBack();

                    // move to overview
                    if (isback == false) {
                        exitExtraPage();
                    }
                } else {
                    exitExtraPage();
                }
            } catch (Exception e) {
                Log.e(TAG, "onBackPressed:Exception:" + e);
                // If closing the page throws, the default back handling runs instead.
                super.onBackPressed();
            }
        }
        // main tab home viewing
        else
        {
            // exit?
            if(mBackPressed + 2000 > System.currentTimeMillis())
            {
                super.onBackPressed();
            }
            mBackPressed = System.currentTimeMillis();
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
                Log.v(TAG, "@@onKeyDown:TODO:KEYCODE_MENU");
                // The menu key is always consumed. It sends side-menu open or close depending on
                // isScaleMode, and those types pass the throttle and then go to the base class.
                if(isScaleMode())
                {
                    notifyButtonClick(new AppNotifyData("side-menu-open"));
                }
                else
                {
                    notifyButtonClick(new AppNotifyData("side-menu-close"));
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy:clear callbacks.");
        // Remove all the runnable callbacks from the handler queue.
        getHandler().removeCallbacksAndMessages(null);
        timerStop();
        super.onDestroy();
    }

    @Override
    public ContentResolver getContentResolver() {

        return super.getContentResolver();
    }

    @Override
    public void sendBroadcast(Intent intent) {

        super.sendBroadcast(intent);
    }


    public String getDeviceUUID()
    {
        String deviceId = "";
        // Returns "" when READ_PHONE_STATE is not granted or when getDeviceId throws; otherwise it
        // returns whatever getDeviceId gives.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

            TelephonyManager mngr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = mngr.getDeviceId();
            }
            catch (Exception e)
            {
                e.getStackTrace();
                Log.e(TAG, "getDeviceUUID ERROR");
            }

        }
        else
        {
            Log.e(TAG, "폰 상태 권한 습득 필요. TODO loop.");
        }

        return deviceId;
    }
    public void displayWarningMessage(String message)
    {
        final android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(MainDashboardActivity.this);
        dlg.setTitle(getString(R.string.sign_up_warning));
        dlg.setMessage(message);
        dlg.setCancelable(true);
        // The OK button only closes the dialog.
        dlg.setPositiveButton(getString(R.string.sign_up_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    public void displayMessage(String title, String message)
    {
        final android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(MainDashboardActivity.this);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setCancelable(true);
        dlg.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();

    }

    public void displayMenuClickMessage(String title, String message, String url)
    {


        final android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(MainDashboardActivity.this);
        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setCancelable(true);

        dlg.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

               // The url is used as a page type with a null notice. A url matching no configured
               // page type goes through enterExtraPage's undo path, so nothing opens.
               enterExtraPage(url,null);
            }
        });
        dlg.show();

    }

    public double getDistanceBtwTwoPoints(LatLng point1, LatLng point2)
    {
        Location startPoint=new Location("A");
        startPoint.setLatitude(point1.latitude);
        startPoint.setLongitude(point1.longitude);

        Location endPoint=new Location("B");
        endPoint.setLatitude(point2.latitude);
        endPoint.setLongitude(point2.longitude);
        // Location.distanceTo gives the distance in meters as a float, widened here to double. "A"
        // and "B" are only provider labels.
        double distance = startPoint.distanceTo(endPoint);
        Log.v(TAG, "getDistanceBtwTwoPoints="+distance);
        return distance;
    }

    public double getDistanceBtwTwoPoints(double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude)
    {
        Location startPoint = new Location("A");
        startPoint.setLatitude(sourceLatitude);
        startPoint.setLongitude(sourceLongitude);

        Location endPoint=new Location("B");
        endPoint.setLatitude(destinationLatitude);
        endPoint.setLongitude(destinationLongitude);
        // Same calculation as the LatLng overload, from raw latitude and longitude in degrees.
        double distance = startPoint.distanceTo(endPoint);
        Log.v(TAG, "getDistanceBtwTwoPoints="+distance);
        return distance;
    }
}

/*
 * Shows each CKDisaster in a list row with an icon and label chosen by its calamity code, plus a
 * delete button. Rows are inflated once and then recycled through a ViewHolder kept in the view's
 * tag. Pressing delete does not remove the item here. It posts a "delete-message" notification
 * carrying the item's id to the hosting RasBaseFragmentActivity. Any change to the list data comes
 * back through setData and a refresh of the list.
 */
package com.elrivio.rainbirdgeo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.model.CKDisaster;

import java.util.ArrayList;

/*
 * 등록된 재난리스트 항목을 보여주는 ListView Adapter 
 * 
 */
public class PastDisasterListAdapter extends BaseAdapter {
	
	public static final int layout_list_item = R.layout.list_item_disaster;

	public String TAG = "DisasterListAdapter";
	AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();
	Context mContext;
    ArrayList<CKDisaster> mSrc;
    LayoutInflater mInflater;
    View.OnClickListener listItemListener;

    
	/**
	 * Leaves context and data unset; getCount returns 0 until setData supplies a list.
	 */
	public PastDisasterListAdapter() {
    }
    
    public PastDisasterListAdapter(Context c, ArrayList<CKDisaster> r) {
        mContext = c;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSrc = r;
    }

    public PastDisasterListAdapter(Context c, ArrayList<CKDisaster> r, View.OnClickListener listener) {
        mContext = c;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSrc = r;
        this.listItemListener = listener;
    }

    /**
     * Only replaces the reference; the list redraws after the caller invokes notifyDataSetChanged.
     */
    public void setData(ArrayList<CKDisaster> r) {
    	mSrc = r;
    }

    public int getCount() {
    	if(mSrc==null) return 0;
        return mSrc.size();
    }

    public CKDisaster getItem(int position) {
    	return mSrc.get(position);
    }

    /**
     * The id is the row position, so it does not follow an item when the list's contents change.
     */
    public long getItemId(int position) {
        return position;
    }

    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(layout_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_disaster = (ImageView) convertView.findViewById(R.id.iv_disaster);
            holder.tv_disaster = (TextView) convertView.findViewById(R.id.tv_disaster);
            holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            // Attached only when a row is first inflated; the cast inside requires the row's
            // context to be a RasBaseFragmentActivity.
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row view may be recycled, so read the current position from the tag
                    int itemPosition = (Integer) v.getTag();
                    Log.v(TAG, "btn_delete pressed");
                    Log.v(TAG, "Delete item id=" + mSrc.get(itemPosition).id);
                    // The receiver gets the action name delete-disaster and the tapped item's id
                    // under the key rid.
                    AppNotifyData data = new AppNotifyData("delete-message");
                    data.setParam("id", "delete-disaster");
                    data.setParam("rid", mSrc.get(itemPosition).id);
                    data.setParam("_must", "Y");
                    ((RasBaseFragmentActivity) v.getContext()).postMessage(AppDefine.NOTI_UI_CHANGE, data, 0);

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, including reused rows, so the shared listener sees the position the
        // row shows now; e.g. a row reused for position 7 has its tag changed from its old
        // position to 7.
        holder.btn_delete.setTag(position);
        
        // Codes 1 to 4 select storm, flood, water shortage and other; any other code sets neither
        // view, so a reused row keeps what it last showed.
        if(mSrc.get(position).calamity == 1) {
        	holder.iv_disaster.setImageResource(R.drawable.ic_risk_storm);
        	holder.tv_disaster.setText(mContext.getString(R.string.calamity_report_text_storm));
        } else if(mSrc.get(position).calamity == 2) {
        	holder.iv_disaster.setImageResource(R.drawable.ic_risk_flood);
        	holder.tv_disaster.setText(mContext.getString(R.string.calamity_report_text_flood));
        } else if(mSrc.get(position).calamity == 3) {
        	holder.iv_disaster.setImageResource(R.drawable.ic_risk_water_stortage);
        	holder.tv_disaster.setText(mContext.getString(R.string.calamity_report_text_water));
        } else if(mSrc.get(position).calamity == 4) {
        	holder.iv_disaster.setImageResource(R.drawable.ic_risk_etc);
        	holder.tv_disaster.setText(mContext.getString(R.string.calamity_report_text_etc));
        }

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        ImageView iv_disaster;
        TextView tv_disaster;
        Button btn_delete;
    }

}

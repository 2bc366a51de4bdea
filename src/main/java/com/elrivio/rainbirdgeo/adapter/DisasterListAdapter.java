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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 재난 리스트 화면에 사용되는 Adapter
 */
public class DisasterListAdapter extends BaseAdapter {
    public String TAG = "DisasterListAdapter";
    public static final int layout_list_item = R.layout.list_item_disaster;

    AppMain mMain = AppMain.getInstance();  // get gvCont & Member
    AppLog Log = AppLog.getInstance();

    LayoutInflater mInflater;
    Context mContext;
    ArrayList<CKDisaster> mSrc;

    View.OnClickListener listItemListener;

    /**
     * Leaves mContext null, so rows can only be built by an adapter made with a Context
     * constructor.
     */
    public DisasterListAdapter() {
    }

    public DisasterListAdapter(Context context, ArrayList<CKDisaster> param) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSrc = param;
    }

    public DisasterListAdapter(Context context, ArrayList<CKDisaster> param, View.OnClickListener listener) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSrc = param;
        listItemListener = listener;
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged() for the ListView to redraw.
     */
    public void setData(ArrayList<CKDisaster> param) {
        mSrc = param;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks for rows.
        if (mSrc == null) {
            return 0;
        }
        return mSrc.size();
    }

    @Override
    public CKDisaster getItem(int i) {
        return mSrc.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(layout_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_disaster = (ImageView) view.findViewById(R.id.iv_disaster);
            holder.tv_disaster = (TextView) view.findViewById(R.id.tv_disaster);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            holder.tv_reported_date = (TextView) view.findViewById(R.id.tv_reported_date);
            // Delete button posts a delete-message for the row it currently shows
            holder.btn_delete = (Button) view.findViewById(R.id.btn_delete);
            // Attached once per inflated view. The row to delete is read from the button's tag at
            // click time, not captured here.
            holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the Integer position that getView last set on this button.
                    int rowPosition = (Integer) view.getTag();
                    Log.v(TAG, "btn_delete pressed");
                    Log.v(TAG, "Delete item id=" + mSrc.get(rowPosition).id);

                    // The view's Context must be a RasBaseFragmentActivity, since the message is
                    // posted through it. The message carries the item id and the row position.
                    AppNotifyData notifyData = new AppNotifyData("delete-message");
                    notifyData.setParam("id", "delete-disaster");
                    notifyData.setParam("rid", mSrc.get(rowPosition).id);
                    notifyData.setParam("position", rowPosition);
                    notifyData.setParam("_must", "Y");

                    ((RasBaseFragmentActivity)view.getContext()).postMessage(AppDefine.NOTI_UI_CHANGE, notifyData, 0);
                }
            });

            view.setTag(holder);  // Bind the data efficiently with the holder.

        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) view.getTag();
        }
        // recycled rows must delete the item they currently show
        holder.btn_delete.setTag(position);

        // Codes 1 to 4 pick the icon and label, with 4 showing the item's own desc. Any other
        // value keeps whatever a recycled view showed before.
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
            holder.tv_disaster.setText(mSrc.get(position).desc);
        }

        // TODO：Time 형식 표시 시간 => I18N에 맞게
        holder.tv_reported_date.setText(unixTimeToStringDate(mSrc.get(position).create));
        holder.tv_address.setText(mSrc.get(position).address);
        // 3일 이내 보고된 재난정보는 Color Red로 표시
        if(mSrc.get(position).create > System.currentTimeMillis()/1000-259200L) {
            holder.tv_reported_date.setTextColor(mContext.getResources().getColor(R.color.color_red));
        } else {
            holder.tv_reported_date.setTextColor(mContext.getResources().getColor(R.color.calamity_color_dark_gray));
        }
        return view;
    }

    /**
     * Takes Unix seconds, e.g. 90 becomes 90000 ms, and formats the result in the device's default
     * locale and time zone.
     */
    String unixTimeToStringDate(long unixtime) {
        // Timestamp converting
        Date date = new Date(unixtime*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // the format of your date
        return sdf.format(date);
    }

    static class ViewHolder {
        ImageView iv_disaster;
        TextView tv_disaster;
        TextView tv_address;
        TextView tv_reported_date;
        Button btn_delete;
    }
}

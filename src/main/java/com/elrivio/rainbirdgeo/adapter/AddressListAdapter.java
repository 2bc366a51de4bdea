package com.elrivio.rainbirdgeo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.model.CKPlace;

import java.util.ArrayList;

/**
 * Shows each CKPlace as a row of name and address. It holds the caller's list itself, not a copy.
 */
public class AddressListAdapter extends BaseAdapter {
    public static final int layout_list_item = R.layout.list_item_address;
    public String TAG = "ContactListAdapter";

    AppMain mMain = AppMain.getInstance();  // get gvCont & Member
    AppLog Log = AppLog.getInstance();
    LayoutInflater mInflater;
    Context mContext;
    ArrayList<CKPlace> mSrc;

    /**
     * Leaves mContext null, so rows can only be built by an adapter made with the Context
     * constructor.
     */
    public AddressListAdapter() {
    }

    public AddressListAdapter(Context context, ArrayList<CKPlace> param) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSrc = param;
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged() for the ListView to redraw.
     */
    public void setData(ArrayList<CKPlace> param) {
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
    public CKPlace getItem(int i) {
        return mSrc.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the view supplied by ListView is null.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layout_list_item, parent, false);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);

            view.setTag(holder);  // Bind the data efficiently with the holder.

        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_name.setText(mSrc.get(position).name);
        holder.tv_address.setText(mSrc.get(position).address);

        return view;
    }

    /**
     * The CKPlace record holder for the ListView
     */
    static class ViewHolder {
        TextView tv_name;
        TextView tv_address;
    }
}

/*
 * Lists supporters in two row kinds. Entries with type 1 are section heads showing a logo and a
 * fixed English section title, and all other entries show only a logo. getViewTypeCount and
 * getItemViewType tell the ListView which kind each position is, so getView can reuse a recycled
 * row without checking its layout. The logo and title are chosen by matching the supporter's name
 * against fixed keys.
 */
package com.elrivio.rainbirdgeo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.model.CKSupporter;

import java.util.ArrayList;

public class SupportersListAdapter extends BaseAdapter {

	public static final int layout_list_item1 = R.layout.list_item_supporter_plus_head;
	public static final int layout_list_item2 = R.layout.list_item_supporter;

	public String TAG = "SupportersListAdapter";
	AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();
	Context mContext;
    ArrayList<CKSupporter> mSrc;
    LayoutInflater mInflater;
    
    /**
     * Leaves context and data unset; getCount returns 0 until setData supplies a list.
     */
    public SupportersListAdapter() {
    }
    
    public SupportersListAdapter(Context c, ArrayList<CKSupporter> r) {
        mContext = c;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSrc = r;
    }

    /**
     * Only replaces the reference; call notifyDataSetChanged afterwards so the list redraws.
     */
    public void setData(ArrayList<CKSupporter> r) {
    	mSrc = r;
    }

    public int getCount() {
    	if(mSrc==null) return 0;
        return mSrc.size();
    }

    public CKSupporter getItem(int position) {
    	return mSrc.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type for head rows and one for plain rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Maps type 1 to view type 0 and every other type to 1, keeping results within 0 to
     * getViewTypeCount() minus 1; e.g. an entry with type 3 gets view type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return mSrc.get(position).type==1 ? 0 : 1;
    }

    /**
     * The same holder class serves both layouts, caching whichever child views each one has.
     */
    static class ViewHolder {
		ImageView iv_supporter;
		TextView tv_head_title;
		TextView tv_supporter;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	
        	// The layout is picked from this item's type; a recycled convertView comes from a row
        	// of the same view type, so it has the same layout.
        	if(mSrc.get(position).type==1) {
        		convertView = inflater.inflate(layout_list_item1, parent, false);
        	} else {
        		convertView = inflater.inflate(layout_list_item2, parent, false);
        	}
        	holder = new ViewHolder();
        	holder.iv_supporter = (ImageView)convertView.findViewById(R.id.iv_supporter);
        	holder.tv_head_title = (TextView)convertView.findViewById(R.id.tv_head_title);
        	holder.tv_supporter= (TextView)convertView.findViewById(R.id.tv_supporter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
    	CKSupporter supporter = mSrc.get(position);
    	// Head rows set both logo and section title; e.g. name "kmi" shows its logo under
    	// "Funders". Names must be non-null and are compared exactly. A name matching no key
    	// leaves the reused row's previous logo and title in place.
    	if(supporter.type==1) {
    		if(supporter.name.equals("rainbirdgeo")) {
    			holder.iv_supporter.setImageResource(R.drawable.rainbirdgeo_logo1);
    			holder.tv_head_title.setText("Home page");
    		} else if(supporter.name.equals("kmi")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_kmi_logo);
    			holder.tv_head_title.setText("Funders");
    		} else if(supporter.name.equals("mowram")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_mowram_logo);
    			holder.tv_head_title.setText("Partners - Governments");
    		} else if(supporter.name.equals("ewha")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_ewha_logo);
    			holder.tv_head_title.setText("Partners - Universities");
    		} else if(supporter.name.equals("adpc")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_adpc_logo);
    			holder.tv_head_title.setText("Partners - NGOs/Companies");
    		}
    	} else {
    		// Plain rows set only the logo; tv_head_title is not touched.
    		if(supporter.name.equals("nrf")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_nrf_logo);
    		} else if(supporter.name.equals("merry")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_merryyear_logo);
    		} else if(supporter.name.equals("preah")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_preahvihear_logo);
    		} else if(supporter.name.equals("royal")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_rupp_logo);
    		} else if(supporter.name.equals("ckstack")) {
    			holder.iv_supporter.setImageResource(R.drawable.ic_ckstack_logo);
    		}
    	}

        return convertView;
    }

 }

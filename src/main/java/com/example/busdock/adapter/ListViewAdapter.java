/*
 * Shows a list of maps as rows built from a layout resource, with five text views and four check
 * boxes in each row. The ids in `to` are used in a fixed order: the first five are text views and
 * the next four are check boxes. Each map is read by keys fixed in the code. A row view is
 * inflated only when the list offers no view to reuse, and `AbViewHolder.get` finds the child
 * views inside that row.
 */
package com.example.busdock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.ab.util.AbViewHolder;

import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
    private static final String TAG = "ImageListAdapter";    
	 private Context mContext;    
    private List mData;   
    private LayoutInflater mInflater;   
    private int mResource;  
    private String[] mFrom;  
    private int[] mTo;
    private AbImageLoader mAbImageLoader = null;

    /**
     * Keeps the given references; `to` must hold at least nine view ids or `getView` throws an
     * index error.
     */
    public ListViewAdapter(Context context, List data, int resource, String[] from, int[] to) { 
    	super();
    	mContext = context;      
    	mData = data;
        mResource = resource;	   
        mFrom = from;
        mTo = to;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);              
    }

	/**
	 * Row count is the size of the list, so `data` must not be null.
	 */
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {			
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it, because the list attaches rows itself.
			convertView = mInflater.inflate(mResource, parent, false);
		}
		TextView itemsText = AbViewHolder.get(convertView, mTo[0]);
		TextView itemsText1 = AbViewHolder.get(convertView, mTo[1]);
		TextView itemsText2 = AbViewHolder.get(convertView, mTo[2]);
		TextView itemsText3 = AbViewHolder.get(convertView, mTo[3]);
		TextView itemsText4 = AbViewHolder.get(convertView, mTo[4]);
		CheckBox item1 = AbViewHolder.get(convertView, mTo[5]);
		CheckBox item2 = AbViewHolder.get(convertView, mTo[6]);
		CheckBox item3 = AbViewHolder.get(convertView, mTo[7]);
		CheckBox item4 = AbViewHolder.get(convertView, mTo[8]);	
		// Each element must be a map whose text values are Strings; any other value type throws a
		// ClassCastException at the cast.
		Map<String,Object> obj=(Map<String, Object>) mData.get(position);
		String s=(String) obj.get("itemsIcon");
		itemsText.setText((String) obj.get("tv_numOfPeople"));
		itemsText1.setText((String) obj.get("tv_dateOfOrder"));
		itemsText2.setText((String) obj.get("tv_contact"));
		itemsText3.setText((String) obj.get("tv_dateOfStart"));
		itemsText4.setText((String) obj.get("tv_phoneNum"));
		//设置每一行的多选框是否确认
		if("checked".equals((String)obj.get("cb1"))){
			item1.setChecked(true);
		}
		else{
			// The explicit else is needed because reused rows keep their old state; a checked row
			// reused for an item with cb1 null would otherwise stay checked.
			item1.setChecked(false);
		}
		if("checked".equals((String)obj.get("cb2"))){
			item2.setChecked(true);
		}
		else{
			item2.setChecked(false);
		}
		if("checked".equals((String)obj.get("cb3"))){
			item3.setChecked(true);
		}
		else{
			item3.setChecked(false);
		}
		if("checked".equals((String)obj.get("cb4"))){
			item4.setChecked(true);
		}
		else{
			item4.setChecked(false);
		}
		
		return convertView;
	}

}

/*
 * Binds a list of Network objects to row views in a list widget. getView inflates a row only when
 * no recycled view is offered and caches its five child views in a Holder stored as the view's
 * tag. It then fills in the SSID, a channel label, the secured icon, the signal level text and the
 * meter icon for the item. The list given to the constructor is shared with the ArrayAdapter base,
 * so setData refills that same list in place.
 */
package net.sf.obvofen.android.wifi.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.sf.obvofen.android.wifi.R;
import net.sf.obvofen.android.wifi.Utils;

public class NetworkListAdapter extends ArrayAdapter<Network> {
	
	private Context mContext;
	private int mLayoutId;
	private ArrayList<Network> mNetworks;
	
	public NetworkListAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<Network> networks) {
		super(context, resource, textViewResourceId, networks);
		mContext = context;
		mLayoutId = resource;
		mNetworks = networks;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Holder rowHolder;
		
		if (rowView == null) {
			// The context must be an Activity, since it is cast to reach its layout inflater.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(mLayoutId, parent, false);
			rowHolder = new Holder();
			rowHolder.txtSsid = (TextView) rowView.findViewById(R.id.networkListSsid);
			rowHolder.txtChannel = (TextView) rowView.findViewById(R.id.networkListChannel);
			rowHolder.imgSecured = (ImageView) rowView.findViewById(R.id.networkListSecured);
			rowHolder.txtLevel = (TextView) rowView.findViewById(R.id.networkListLevel);
			rowHolder.imgMeter = (ImageView) rowView.findViewById(R.id.networkListMeter);
			rowView.setTag(rowHolder);
		}
		else rowHolder = (Holder) rowView.getTag();
		
		Network item = mNetworks.get(position);
		String ssid = item.getSsid();
		String channel = Utils.getChannelString(item.getFrequency(), item.getChannel());
		int secured = getSecuredResource(item.getSecured());
		String level = String.valueOf(item.getLevel());
		int meter = getMeterResource(item.getMeter());
		
		rowHolder.txtSsid.setText(ssid);
		rowHolder.txtChannel.setText(channel);
		rowHolder.imgSecured.setImageResource(secured);
		rowHolder.txtLevel.setText(level);
		rowHolder.imgMeter.setImageResource(meter);
		
		return rowView;
	}
	
	/**
	 * Refills the shared list in place but does not notify observers, so the caller must call
	 * notifyDataSetChanged to redraw; passing the adapter's own list would clear it before the
	 * copy.
	 */
	public void setData(ArrayList<Network> data) {
		mNetworks.clear();
		mNetworks.addAll(data);
	}
	
	private int getSecuredResource(int secured) {
		return (secured == 1) ? R.drawable.ic_secured : R.drawable.ic_open;
	}
	
	/**
	 * Maps meter values 1 to 4 to the matching signal icon; 0 and any other value fall back to
	 * ic_signal_0.
	 */
	private int getMeterResource(int meter) {
		int res = R.drawable.ic_signal_0;
		
		switch (meter) {
		case 1 :
			res = R.drawable.ic_signal_1;
			break;
		case 2 : 
			res = R.drawable.ic_signal_2;
			break;
		case 3 :
			res = R.drawable.ic_signal_3;
			break;
		case 4 : 
			res = R.drawable.ic_signal_4;
			break;
		}
		return res;
	}
	
	private class Holder {
		TextView txtSsid;
		TextView txtChannel;
		TextView txtLevel;
		ImageView imgMeter;
		ImageView imgSecured;
	}
}

/*
 * Turns each File of a shared list into one row with a folder or file icon and its name, reusing
 * recycled row views. It also offers two comparators that a caller can chain to sort the list
 * directories first, then by name.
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

import java.io.File;
import java.util.Comparator;
import java.util.List;

import net.sf.obvofen.android.wifi.R;

/**
 * The list passed in is the same instance ArrayAdapter holds, so the file picker refills it and
 * only notifies. Each row shows a folder or file icon and the file name.
 */
public class FilePickerAdapter extends ArrayAdapter<File> {
	
	/**
	 * Must be an Activity: getView casts it to reach the layout inflater, so any other Context
	 * throws ClassCastException on the first new row.
	 */
	private Context mContext;
	private int mLayoutId;
	private List<File> mFiles;
	
	public FilePickerAdapter(Context context, int resource, List<File> files) {
		super(context, resource, files);
		mContext = context;
		mLayoutId = resource;
		mFiles = files;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// A row is inflated only when there is no recycled one; a recycled row keeps its views and
		// only gets a new icon and text below.
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(mLayoutId, parent, false);
		}
		
		File item = mFiles.get(position);
		// The ".." entry is a bare relative File, so it is matched by name, like in the picker.
		boolean directory = item.getName().equals("..") || item.isDirectory();
		
		ImageView icon = (ImageView) rowView.findViewById(R.id.filepickerIcon);
		icon.setImageResource(directory ? R.drawable.folder : R.drawable.file);
		TextView name = (TextView) rowView.findViewById(R.id.filepickerName);
		name.setText(item.getName());
		
		return rowView;
	}
	
	/**
	 * Orders files by name, ignoring case.
	 */
	public static class NameOrderComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
	
	/**
	 * Orders directories before files and keeps the order inside each group.
	 */
	public static class DirectoryFirstComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// The arguments are swapped so that true sorts first: with lhs a directory and rhs a
			// file this is Boolean.compare(false, true), which is negative, so the directory comes
			// first; two of the same kind give 0.
			return Boolean.compare(rhs.isDirectory(), lhs.isDirectory());
		}
	}
}

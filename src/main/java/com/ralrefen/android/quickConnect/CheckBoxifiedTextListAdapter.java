package com.ralrefen.android.quickConnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A list adapter that displays a TextView and a CheckBox. Checking the box saves the contact,
 * unchecking it removes the contact from the saved ones.</p>
 */
public class CheckBoxifiedTextListAdapter extends BaseAdapter implements Filterable {

	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<CheckBoxifiedText> mAllItems = new ArrayList<CheckBoxifiedText>();
	/**
	 * The rows shown: all items, or those whose text begins with the list's filter text.
	 */
	private List<CheckBoxifiedText> mItems = mAllItems;
	private Filter mFilter;

	public CheckBoxifiedTextListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListItems(List<CheckBoxifiedText> items) {
		mAllItems = items;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.checkboxrow, null);

			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.row_entry);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CheckBoxifiedText item = mItems.get(position);
		holder.text.setText(item.getText());
		holder.check.setChecked(item.getChecked());

		// The box has toggled itself before this runs; its new state is saved.
		holder.check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item.setChecked(((CheckBox) v).isChecked());
				DBLayer dbl = new DBLayer(mContext.getApplicationContext());
				dbl.open();
				if (item.getChecked())
					dbl.addContact(item.getPersonId(), null);
				else
					dbl.removeContact(item.getPersonId());
				dbl.close();
			}
		});
		return convertView;
	}

	/**
	 * Narrows the rows to the names that begin with the typed text, case ignored.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					String start = prefix == null ? "" : prefix.toString().toLowerCase();
					List<CheckBoxifiedText> matches = new ArrayList<CheckBoxifiedText>();
					for (CheckBoxifiedText item : mAllItems) {
						if (item.getText().toLowerCase().startsWith(start))
							matches.add(item);
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence prefix, FilterResults results) {
					mItems = (List<CheckBoxifiedText>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}

	private static class ViewHolder {
		private TextView text;
		private CheckBox check;
	}
}

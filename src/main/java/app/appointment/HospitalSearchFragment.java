/*
 * Shows a searchable list of hospitals in two areas and opens a department picker for the one
 * tapped. When the view is created it posts one request per area id, and each reply fills its own
 * list. The radio group swaps the adapter between the two lists and clears the search box. Typing
 * filters the current adapter by substring. A tap stores the hospital's id and name in ghd and
 * then navigates on.
 */
package app.appointment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvenix.health.R;

import java.util.ArrayList;
import java.util.List;

import lib.BarMod;
import lib.FragmentMod;
import lib.JsonHttpRequest;
import lib.Lib;

import org.json.JSONArray;
import org.json.JSONException;

public class HospitalSearchFragment extends FragmentMod implements AdapterView.OnItemClickListener {
	ListView listView;
	MyAdapter adapter;
	/**
	 * Pairs a hospital's display name with the id passed on when it is tapped.
	 */
	class item {
		public item(String str, int id) {
			this.str = str;
			this.id = id;
		}
		String str;
		int id;
	}
	/**
	 * Area 1 rows. Its reply callback refills this list in place, and the list is shared by
	 * reference with any adapter built on it.
	 */
	List<item> items = new ArrayList<item>();

	/**
	 * Area 2 rows, refilled and shared the same way as items.
	 */
	List<item> items2 = new ArrayList<item>();

	public HospitalSearchFragment(String title) {super(title);}
	public HospitalSearchFragment() {this("按医院找");}
	TextView searchview, emptyView;

	View.OnClickListener btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emptyView:
				// Clearing the query makes the text watcher filter with empty text, which restores
				// the full list.
				searchview.setText(null);
				break;
			}
		}
	};
	RadioGroup rbt0;
	/**
	 * The checked area: 1 checks rbt1, any other value checks rbt2. An area's list is shown when
	 * it arrives only while its area is checked.
	 */
	int selectedArea = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.h211, container, false);
		bar = new BarMod(v, title);

		listView = (ListView) v.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		emptyView = (TextView) v.findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);
		v.findViewById(R.id.emptyView).setOnClickListener(btn);
		searchview = (TextView) v.findViewById(R.id.h2_searchView);

		searchview.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				// the list may not have loaded yet
				if (adapter != null)
					adapter.getFilter().filter(s);
			}
		});
		// 获取areas
		Lib.post(Lib.uri + "/tools/index.ashx?action=getareayy&aid=1", new JsonHttpRequest() {
			@Override
			public void onRequest(JSONArray response, String str) throws JSONException {
				// Each row is an array of [id, name]; a view built again after back loads them again.
				items.clear();
				for (int i = 0; i < response.length(); i++) {
					JSONArray ary = response.getJSONArray(i);
					items.add(new item(ary.getString(1), ary.getInt(0)));
				}
				if (selectedArea == 1) {
					// If area 2 was checked before this reply arrived, the rows still wait in
					// items until the radio listener wraps them.
					adapter = new MyAdapter(act.getApplicationContext(), R.layout.h211_lv_item, items);
					listView.setAdapter(adapter);
					// The empty text is set only once data has arrived, so before that the empty
					// view keeps whatever the layout gives it.
					emptyView.setText("无搜索结果,请重新输入");
				}
			}
		});
		Lib.post(Lib.uri + "/tools/index.ashx?action=getareayy&aid=2", new JsonHttpRequest() {
			@Override
			public void onRequest(JSONArray response, String str) throws JSONException {
				items2.clear();
				for (int i = 0; i < response.length(); i++) {
					JSONArray ary = response.getJSONArray(i);
					items2.add(new item(ary.getString(1), ary.getInt(0)));
				}
				if (selectedArea == 2) {
					adapter = new MyAdapter(act.getApplicationContext(), R.layout.h211_lv_item, items2);
					listView.setAdapter(adapter);
					emptyView.setText("无搜索结果,请重新输入");
				}
			}
		});

		rbt0 = (RadioGroup) v.findViewById(R.id.rbt0);
		// The check is made before the listener is attached, so it does not rebuild the adapter,
		// and a rebuilt view restores the area chosen earlier.
		rbt0.check(selectedArea == 1 ? R.id.rbt1 : R.id.rbt2);
		rbt0.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged (RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbt1:
					selectedArea = 1;
					// Clearing the query runs the watcher's filter on the outgoing adapter, and
					// the adapter created next starts with its full list.
					searchview.setText(null);
					adapter = new MyAdapter(act.getApplicationContext(), R.layout.h211_lv_item, items);
					listView.setAdapter(adapter);
					break;
				case R.id.rbt2:
					selectedArea = 2;
					searchview.setText(null);
					adapter = new MyAdapter(act.getApplicationContext(), R.layout.h211_lv_item, items2);
					listView.setAdapter(adapter);
					break;
				}
			}
		});
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View _v, int position, long id) {	
		// Reads the adapter's current, possibly filtered list, so the position matches the row on
		// screen.
		item it = adapter.getItem(position);
		System.out.println(it.id + " - " + it.str);
		ghd.yyid = it.id;
		ghd.yyn = it.str;
		act.go(new DepartmentPickFragment(it.str,it.id));
	}
	/**
	 * Count, getItem and getView all read mList, which the filter replaces, rather than
	 * ArrayAdapter's own storage.
	 */
	public class MyAdapter extends ArrayAdapter<item> {
		private LayoutInflater mInflater;
		private int resource;
		List<item> mList, mUnfilteredData;
		private ArrayFilter mFilter;
		public MyAdapter(Context context, int textViewResourceId, List<item> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resource = textViewResourceId;
			mList = objects;
		}
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}
		@Override
		public item getItem(int position) {
			return mList.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(resource, parent, false);
			item pc = mList.get(position);
			TextView ctv = (TextView)view.findViewById(R.id.h2_lvitem_hosname);
			ctv.setText(pc.str);
			return view;
		}

		@Override
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new ArrayFilter();
			return mFilter;
		}

		private class ArrayFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// The first filter run snapshots the full list, and later runs filter from that
				// copy. For example, [A, B, C] with query "B" shows [B], and clearing the query
				// brings back [A, B, C].
				if (mUnfilteredData == null)
					mUnfilteredData = new ArrayList<item>(mList);
				if (prefix == null || prefix.length() == 0) {
					ArrayList<item> list = (ArrayList<item>)mUnfilteredData;
					results.values = list;
					results.count = list.size();
				} else {
					String prefixString = prefix.toString().toLowerCase();
					ArrayList<item> unfilteredValues = (ArrayList<item>)mUnfilteredData;

					int count = unfilteredValues.size();
					ArrayList<item> newValues = new ArrayList<item>(count);

					for (int i = 0; i < count; i++) {
						item pc = unfilteredValues.get(i);
						// Matches the query anywhere in the name, not only at its start.
						if (pc != null && pc.str.contains(prefixString)) {
							newValues.add(pc);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The filtered list replaces mList. With zero results the data is invalidated
				// instead of changed, so the list shows its empty view.
				mList = (List<item>)results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
}

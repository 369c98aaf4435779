/*
 * Shows a hospital's departments as a sectioned, searchable list, with a map tab that marks the
 * hospital's position. onCreateView fetches rows for the hospital id and collects them into items.
 * Only when that response arrives does init build the adapter and start a reverse geocode of the
 * hospital coordinates; the geocoder callback then places the marker. The radio group swaps
 * between the list container and the map. Tapping a department row stores its id and name on ghd
 * and opens DoctorSelectFragment, and the MapView receives the fragment's lifecycle calls.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.syvenix.health.MainActivity;
import com.syvenix.health.R;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import lib.BarMod;
import lib.FragmentMod;
import lib.JsonHttpRequest;
import lib.Lib;

import org.json.JSONArray;
import org.json.JSONException;

public class DepartmentPickFragment extends FragmentMod implements
		AdapterView.OnItemClickListener, OnGetGeoCoderResultListener {
	/**
	 * Hospital id, sent as the hid query parameter when the department rows are fetched.
	 */
	int id = 0;
	/**
	 * Created in init with this fragment as its listener, so both geocoder callbacks below can
	 * only run after init.
	 */
	GeoCoder mSearch = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	LinearLayout kslb = null;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	public DepartmentPickFragment(String title, int id) {
		super(title);
		this.id = id;
	}

	/** The hospital picked last, which HospitalSearchFragment keeps on ghd. */
	public DepartmentPickFragment() {
		this(MainActivity.ghd.yyn, MainActivity.ghd.yyid);
	}

	PinnedSectionListView lv;
	SimpleAdapter sadapter;
	TextView searchview;
	RadioGroup rbt0;
	View view;
	/**
	 * Department rows in response order; generateDataset expects rows of one group to be adjacent.
	 */
	List<DeptItem> items = new ArrayList<DeptItem>();

	/**
	 * Tapping the empty view clears the search text, which re-filters through afterTextChanged
	 * with an empty string and brings back the full list.
	 */
	View.OnClickListener btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.emptyView:
				searchview.setText(null);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.h212, container,
				false);
		bar = new BarMod(view, title);
		kslb = (LinearLayout) view.findViewById(R.id.kslb);

		lv = (PinnedSectionListView) view
				.findViewById(R.id.listview);
		lv.setOnItemClickListener(this);
		lv.setFastScrollEnabled(false);
		lv.setEmptyView(view.findViewById(R.id.emptyView));
		view.findViewById(R.id.emptyView).setOnClickListener(
				btn);

		mMapView = (MapView) view
				.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(act);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();

		searchview = (TextView) view
				.findViewById(R.id.h2_searchView);
		// Filtering goes through ArrayAdapter's filter, which matches against ListEntry.toString,
		// so section headers are kept or dropped by their own text just like department rows.
		searchview.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// the adapter exists only once the department list has loaded
				if (sadapter != null)
					sadapter.getFilter().filter(arg0);
			}
		});

		// Each response row is a JSON array: row 0 is [latitude, longitude] of the hospital, and
		// every later row is [department id, group name, department name].
		Lib.post(
				Lib.uri + "/tools/index.ashx?action=getsks&hid=" + id,
				new JsonHttpRequest() {
					@Override
					public void onRequest(JSONArray response, String str)
							throws JSONException {
						// first row holds the hospital coordinates, the rest are departments
						JSONArray ary0 = null;
						items.clear();
						for (int i = 0; i < response.length(); i++) {
							JSONArray ary = response.getJSONArray(i);
							if (i == 0) {
								ary0 = ary;
							} else {
								items.add(new DeptItem(ary.getInt(0), ary
										.getString(1), ary.getString(2)));
							}
						}
						// The adapter and map are set up only if the view is visible when the
						// response arrives; otherwise items is filled but the list keeps showing
						// its empty view.
						if (view.isShown())
							init(ary0.getDouble(0), ary0.getDouble(1));
					}
				});
		rbt0 = (RadioGroup) view.findViewById(R.id.rbt0);
		// rbt1 shows the department list container and hides the map, rbt2 does the reverse; any
		// other id leaves both unchanged.
		rbt0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbt1:
					kslb.setVisibility(View.VISIBLE);
					mMapView.setVisibility(View.GONE);
					break;
				case R.id.rbt2:
					kslb.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		return view;
	}

	/**
	 * The hospital's position, in LatLng's parameter order. The adapter is built from items here,
	 * so items must already hold the fetched rows.
	 */
	public void init(double latitude, double longitude) {
		sadapter = new SimpleAdapter(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1);
		sadapter.generateDataset(true, items);
		lv.setAdapter(sadapter);
		lv.setShadowVisible(false);

		// Zoom is animated first; the reverse geocode result later recenters the map on the
		// marker.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.animateMapStatus(u);

		if (mSearch != null)
			mSearch.destroy();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		LatLng ptCenter = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	/**
	 * On failure a long toast is shown even when the view is hidden. On success with a visible
	 * view, old overlays are cleared so a single marker remains, and the map is centered on it.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 获取地理编码结果
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(act.getApplicationContext(), "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!view.isShown())
			return;
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
	}

	/**
	 * Result of the reverse geocode started in init; result.getLocation gives the marker position
	 * and map center, with the same failure and visibility handling as the forward callback.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(act.getApplicationContext(), "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!view.isShown())
			return;
		// 反向地理编码查询结果回调函数
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_gcoding)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
	}

	/**
	 * Each device fix updates the my-location layer; only the first, guarded by isFirstLoc, also
	 * animates the map to that point.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Direction is a fixed 100 rather than a value taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * One row of the pinned list, either a group header or a department. type doubles as the
	 * adapter view type, so ITEM and SECTION must stay 0 and 1 to fit getViewTypeCount of 2.
	 */
	static class ListEntry {
		public static final int ITEM = 0;
		public static final int SECTION = 1;
		public final int type;
		public final String text;
		/**
		 * Department id for ITEM rows; headers carry 0.
		 */
		public final int sid;
		public int sectionPosition;
		public int listPosition;

		public ListEntry(int type, String text, int sid) {
			this.type = type;
			this.text = text;
			this.sid = sid;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * One server row: group is the group name that becomes a header, name the department name shown
	 * in the row.
	 */
	class DeptItem {
		int id;
		String group;
		String name;

		public DeptItem(int id, String group, String name) {
			this.id = id;
			this.group = group;
			this.name = name;
		}
	}

	static class SimpleAdapter extends ArrayAdapter<ListEntry> implements
			PinnedSectionListView.PinnedSectionListAdapter {
		List<DeptItem> items;
		private LayoutInflater mInflater;

		public SimpleAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
			items = new ArrayList<DeptItem>();
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Flattens items into headers and rows. Example: rows (5,A,x), (6,A,y), (7,B,z) give list
		 * positions header A 0, x 1, y 2, header B 3, z 4. A group name that reappears after a
		 * different group gets a second header.
		 */
		public void generateDataset(boolean clear, List<DeptItem> items) {
			if (clear)
				clear();

			prepareSections(1);

			// a section header is inserted whenever the group name changes
			int sectionPosition = 0, listPosition = 0;
			String secstr = "";
			for (int i = 0; i < items.size(); i++) {
				DeptItem it = items.get(i);
				if (!it.group.equals(secstr)) {
					secstr = it.group;
					ListEntry section = new ListEntry(ListEntry.SECTION,
							secstr, 0);
					section.sectionPosition = sectionPosition;
					section.listPosition = listPosition++;
					onSectionAdded(section, sectionPosition);
					add(section);
				}

				ListEntry item = new ListEntry(ListEntry.ITEM, it.name, it.id);
				item.sectionPosition = sectionPosition;
				item.listPosition = listPosition++;

				add(item);
				sectionPosition++;
			}
		}

		/**
		 * Empty here; generateDataset calls prepareSections once before building and
		 * onSectionAdded for each header, so an override sees every header with its
		 * sectionPosition.
		 */
		protected void prepareSections(int sectionsNumber) {

		}

		protected void onSectionAdded(ListEntry section, int sectionPosition) {}

		/**
		 * Inflates a fresh row on every call, picking the header or item layout by entry type;
		 * both layouts must contain the h2_lvitem_hosname text view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListEntry item = getItem(position);
			View view = mInflater
					.inflate(
							item.type == ListEntry.SECTION ? R.layout.h212_lv_item_head
									: R.layout.h212_lv_item, parent, false);
			TextView tv = (TextView) view
					.findViewById(R.id.h2_lvitem_hosname);
			tv.setText(item.text);
			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		/**
		 * Header rows stay pinned at the top while their department rows scroll beneath them.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == ListEntry.SECTION;
		}
	}

	/**
	 * Stays true until the first location fix has recentered the map.
	 */
	boolean isFirstLoc = true;

	/**
	 * position indexes the adapter's current, possibly filtered, entries. Taps on headers do
	 * nothing; department taps store id and name on ghd before opening DoctorSelectFragment for
	 * that department.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		ListEntry item = sadapter.getItem(position);
		if (item.type == ListEntry.ITEM) {
			ghd.ksid = item.sid;
			ghd.ksn = item.text;
			act.go(new DoctorSelectFragment(item.text, item.sid));
		}
	}

	/**
	 * The MapView needs the fragment's resume, pause and destroy calls; the null checks cover a
	 * fragment whose view was never created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null)
			mMapView.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
		if (mSearch != null)
			mSearch.destroy();
	}
}

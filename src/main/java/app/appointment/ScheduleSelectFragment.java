/*
 * Lists bookable time slots, built locally from a comma-separated weekly schedule code string
 * rather than fetched from a server. onCreateView fills the three header texts, walks day by day
 * over a date window, and adds one ScheduleItem for each code that matches the day. The items are
 * bound through MyAdapter, and tapping a slot records its time on ghd and opens
 * AppointmentOrderFragment.
 */
package app.appointment;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenix.health.MainActivity;
import com.syvenix.health.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lib.BarMod;
import lib.FragmentMod;

public class ScheduleSelectFragment extends FragmentMod implements
		AdapterView.OnItemClickListener {
	ListView lv;
	MyAdapter adapter;
	TextView tname;
	TextView tzc;
	TextView tsc;

	/**
	 * pb is the schedule code string; timel, if nonzero, starts a one-day window; name, zc and sc
	 * fill the header texts.
	 */
	public ScheduleSelectFragment(String title, String pb, long timel,
			String name, String zc, String sc) {
		super(title);
		this.pb = pb;
		this.timel = timel;
		this.name = name;
		this.zc = zc;
		this.sc = sc;
	}

	/**
	 * The doctor picked last, which DoctorSelectFragment keeps on ghd; pb and timel come back
	 * from the saved state in onCreate.
	 */
	public ScheduleSelectFragment() {
		this("选择预约时间", null, 0, MainActivity.ghd.zjn, MainActivity.ghd.zjzc, MainActivity.ghd.zjsc);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pb = savedInstanceState.getString("pb");
			timel = savedInstanceState.getLong("timel");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pb", pb);
		outState.putLong("timel", timel);
	}

	long timel = 0;
	List<ScheduleItem> items;
	View.OnClickListener btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}
	};
	String pb, name, zc, sc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.h2131, container, false);
		bar = new BarMod(view, title);
		tname = (TextView) view.findViewById(R.id.name);
		tzc = (TextView) view.findViewById(R.id.zc);
		tsc = (TextView) view.findViewById(R.id.scc);
		tname.setText(name);
		tzc.setText(zc);
		tsc.setText(sc);
		// Lets long sc text scroll within its TextView.
		tsc.setMovementMethod(ScrollingMovementMethod.getInstance());
		lv = (ListView) view.findViewById(R.id.listview);
		lv.setOnItemClickListener(this);
		lv.setEmptyView(view.findViewById(R.id.emptyView));

		// Index 0 is a placeholder: weekdays run from 1 (Monday) to 7 (Sunday) and slots from 1 to
		// 3, matching the digits of a schedule code.
		String weeks[] = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		String day[] = { "", "上午", "下午", "夜晚" };
		Calendar cal1 = Calendar.getInstance();
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND, 0);
		Calendar cal2 = Calendar.getInstance();
		// With timel 0 the window runs from midnight two days ahead until the same time one month
		// later; otherwise it covers the 24 hours starting at timel.
		if (timel == 0) {
			cal1.add(Calendar.DAY_OF_MONTH, 2);
			cal2.setTimeInMillis(cal1.getTimeInMillis());
			cal2.add(Calendar.MONTH, 1);
		} else {
			cal1.setTimeInMillis(timel);
			cal2.setTimeInMillis(timel);
			cal2.add(Calendar.DAY_OF_MONTH, 1);
		}
		items = new ArrayList<ScheduleItem>();
		// An empty pb sets no adapter, so the list shows its empty view.
		if (pb.length() != 0) {
			// each schedule code: tens digit = time of day, units digit = weekday
			String[] pbs = pb.split(",");
			while (cal1.getTimeInMillis() < cal2.getTimeInMillis()) {
				// Calendar counts Sunday as 1, so subtracting one gives Monday 1 through Saturday
				// 6 and Sunday 0, which is remapped to 7.
				int week = cal1.get(Calendar.DAY_OF_WEEK) - 1;
				if (week == 0)
					week = 7;
				for (String str : pbs) {
					// Every entry must parse as an integer or Integer.valueOf throws. Example: 13
					// matches Wednesday (13 % 10 = 3) in slot 1, so the hour becomes 8 and the
					// label ends with day[1].
					int pbi = Integer.valueOf(str);
					if (pbi % 10 == week) {
						// The hour is written into cal1 itself, so it carries over to later days
						// until another slot changes it; only the stored millis use it, since the
						// label formats the date alone.
						switch (pbi / 10) {
						case 1:
							cal1.set(Calendar.HOUR_OF_DAY, 8);
							break;
						case 2:
							cal1.set(Calendar.HOUR_OF_DAY, 14);
							break;
						case 3:
							cal1.set(Calendar.HOUR_OF_DAY, 18);
							break;
						}
						items.add(new ScheduleItem(
								new SimpleDateFormat("yyyy-MM-dd ",
										Locale.CHINA).format(cal1.getTime())
										+ weeks[week] + "  " + day[pbi / 10],
								cal1.getTimeInMillis()));
					}
				}
				cal1.add(Calendar.DAY_OF_MONTH, 1);
			}
			adapter = new MyAdapter(act.getApplicationContext(),
					R.layout.h2131_lv_item, items);
			lv.setAdapter(adapter);
		}

		return view;
	}

	class ScheduleItem {
		public ScheduleItem(String str, long td) {
			timestr = str;
			this.date = td;
		}

		String timestr;
		long date;
	}

	/**
	 * mList is the same list handed to ArrayAdapter, so getCount and the inherited getItem see the
	 * same entries.
	 */
	public class MyAdapter extends ArrayAdapter<ScheduleItem> {
		private LayoutInflater mInflater;
		List<ScheduleItem> mList;
		private int resource;
		List<ScheduleItem> mUnfilteredData;

		public MyAdapter(Context context, int textViewResourceId,
				List<ScheduleItem> items) {
			super(context, textViewResourceId, items);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			resource = textViewResourceId;
			mList = items;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = mInflater.inflate(resource, parent, false);
			ScheduleItem item = mList.get(position);

			TextView name = (TextView) view.findViewById(R.id.txt1);
			name.setText(item.timestr);
			return view;
		}
	}

	/**
	 * Stores the chosen slot's millis and label on ghd, then opens AppointmentOrderFragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		ScheduleItem it = adapter.getItem(position);
		ghd.date = it.date;
		ghd.dateStr = it.timestr;
		act.go(new AppointmentOrderFragment(null));
	}
}

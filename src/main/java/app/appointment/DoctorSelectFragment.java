/*
 * Lets the user pick a doctor for an appointment, either from a list loaded for the id given to
 * the constructor or by typing a name and choosing a date and period. One HTTP request fills
 * items. A weekday button copies the doctors scheduled on the calendar's day into itemsCurDate,
 * and each mode switch rebuilds MyAdapter over the chosen list. The search box filters whichever
 * adapter is current, by name. Picking a row or confirming a name writes the choice into ghd
 * fields and moves to ScheduleSelectFragment or AppointmentOrderFragment.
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
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import lib.JsonHttpRequest;
import lib.Lib;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 医生选择界面
 */
public class DoctorSelectFragment extends FragmentMod implements AdapterView.OnItemClickListener {

    /**
     * Passed in as ys; sent as hdid when the doctor list is requested.
     */
    int id = 0;
    /**
     * Every doctor from the response, in response order; the list shown outside the rbt2 mode.
     */
    List<item> items = new ArrayList<item>();
    /**
     * Doctors whose schedule holds the weekday picked on calendarView; refilled on each btndate
     * click.
     */
    List<item> itemsCurDate = new ArrayList<item>();
    /**
     * Replaced whenever the shown list changes, so the search watcher always filters the adapter
     * currently on the ListView.
     */
    MyAdapter adapter;
    CalendarView calendarView;
    TextView titleDateView;
    RadioGroup dayGroup;
    RadioGroup modeGroup;
    EditText nameEditText;
    View layout1, layout2, layout3;
    int ystype = 0;
    /**
     * Shared by onCreateView, which leaves it at the max selectable date, and the btnname click,
     * which overwrites year, month and day but keeps the midnight time.
     */
    Calendar calendar;
    DatePicker datePicker;
    TextView searchView;
    ListView doctorListView;


    public DoctorSelectFragment(String t, int ys) {
        super(t);
        id = ys;
    }

    /** The department picked last, which DepartmentPickFragment keeps on ghd. */
    public DoctorSelectFragment() {
        this(MainActivity.ghd.ksn, MainActivity.ghd.ksid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h213, container, false);
        bar = new BarMod(view, title);

        titleDateView = (TextView) view.findViewById(R.id.titledate);
        nameEditText = (EditText) view.findViewById(R.id.name);
        layout1 = view.findViewById(R.id.layout1);
        layout2 = view.findViewById(R.id.layout2);
        layout3 = view.findViewById(R.id.layout3);

        view.findViewById(R.id.btndate).setOnClickListener(btn);
        view.findViewById(R.id.btnname).setOnClickListener(btn);

        //日期选择
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        datePicker = (DatePicker) view.findViewById(R.id.date);

        // Start from today at 00:00:00.000 so both bounds fall on day boundaries; the earliest
        // bookable day is two days ahead.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 2);

        calendarView.setMinDate(calendar.getTimeInMillis());
        datePicker.setMinDate(calendar.getTimeInMillis());
        // Max is the min plus one month minus one day: a min of day D+2 gives a max of D+1 one
        // month later, a one-month window.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendarView.setMaxDate(calendar.getTimeInMillis());
        datePicker.setMaxDate(calendar.getTimeInMillis());

        //listview
        doctorListView = (ListView) view.findViewById(R.id.listview);
        doctorListView.setOnItemClickListener(this);
        doctorListView.setEmptyView(view.findViewById(R.id.emptyView));
        view.findViewById(R.id.emptyView).setOnClickListener(btn);

        searchView = (TextView) view.findViewById(R.id.h2_searchView);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters by doctor name; an empty string restores the list the adapter held when
                // it first filtered.
                adapter.getFilter().filter(s); // 当输入框里面的值发生变化的时候，调用过滤器的过滤方法进行过滤集合
            }
        });

        // Each response row is an array of id, name, title, a field stored as department (blank
        // becomes 暂无介绍), and the schedule string read by pbtoStr.
        Lib.post(Lib.uri + "/tools/index.ashx?action=getzjbyhd&hdid=" + id, new JsonHttpRequest() {

            @Override
            public void onRequest(JSONArray response, String error)
                    throws JSONException {
                items.clear();
                for (int i = 0; i < response.length(); i++) {
                    JSONArray ary = response.getJSONArray(i);
                    items.add(new item(ary.getInt(0), ary.getString(1), ary.getString(2), (ary.getString(3).length() == 0 ? "暂无介绍" : ary.getString(3)), ary.getString(4)));

                }
                // The rebuilt adapter has no filter snapshot yet, so later searches cover the
                // loaded doctors.
                adapter = new MyAdapter(act.getApplicationContext(), R.layout.h213_lv_item, items);
                doctorListView.setAdapter(adapter);

            }
        });

        // Set before the response arrives so the list and the search watcher have an adapter at
        // once; items is still empty here.
        adapter = new MyAdapter(act.getApplicationContext(), R.layout.h213_lv_item, items);
        doctorListView.setAdapter(adapter);

        //groups
        dayGroup = (RadioGroup) view.findViewById(R.id.day0);
        modeGroup = (RadioGroup) view.findViewById(R.id.rbt0);

        // rbt2 is handled by this click listener; the checked-change listener below lets it fall
        // to its default branch.
        view.findViewById(R.id.rbt2).setOnClickListener(btn);

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Back to the full list: clears the date caption and rebuilds the adapter over
                    // items, dropping the weekday subset and any filtered state.
                    case R.id.rbt1:
                        titleDateView.setText(null);
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.GONE);
                        adapter = new MyAdapter(act.getApplicationContext(), R.layout.h213_lv_item, items);
                        doctorListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.rbt3:
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.GONE);
                        layout3.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }
        });

        return view;
    }

    /**
     * 将排班字符串转换为星期文字
     */
    public String pbtoStr(String pb) {
        // Each \d<n> pattern matches any digit followed by weekday digit n, Monday 1 to Sunday 7;
        // a shorter string after removal means a match. E.g. "1327" holds 32, 13 and 27, giving
        // 周二三日. An empty schedule gives 无排班 with no days; a non-empty one with no match gives just
        // 周.
        String rt = "";
        if (pb.length() == 0) rt = "无排班";
        else rt = "周";
        if (pb.replaceAll("\\d1", "").length() != pb.length()) rt += "一";
        if (pb.replaceAll("\\d2", "").length() != pb.length()) rt += "二";
        if (pb.replaceAll("\\d3", "").length() != pb.length()) rt += "三";
        if (pb.replaceAll("\\d4", "").length() != pb.length()) rt += "四";
        if (pb.replaceAll("\\d5", "").length() != pb.length()) rt += "五";
        if (pb.replaceAll("\\d6", "").length() != pb.length()) rt += "六";
        if (pb.replaceAll("\\d7", "").length() != pb.length()) rt += "日";
        return rt;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes the list the adapter shows, filtered or not.
        item it = adapter.getItem(position);

        System.out.println(it.id + " - " + it.name);

        // selzj true marks a doctor picked from the list; the btnname path sets it false and
        // stores the typed name in zdzj instead.
        ghd.selzj = true;
        ghd.zjid = it.id;
        ghd.zjn = it.name;
        ghd.zjzc = it.title;
        ghd.zjsc = it.department;

        // The calendar's date is passed only in the rbt2 mode; 0 is passed otherwise.
        act.go(new ScheduleSelectFragment("选择预约时间", it.schedule, modeGroup.getCheckedRadioButtonId() == R.id.rbt2 ? calendarView.getDate() : 0, it.name, it.title, it.department));
    }

    View.OnClickListener btn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rbt2:
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.GONE);
                    break;
                case R.id.btndate:
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);

                    String[] weeks = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(calendarView.getDate());
                    // DAY_OF_WEEK runs Sunday 1 to Saturday 7; subtracting one and mapping 0 to 7
                    // gives Monday 1 to Sunday 7, the numbering of weeks and of the schedule
                    // digits. E.g. a Sunday gives 1-1=0, then 7, caption 周日 and pattern \d7.
                    int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
                    if (w == 0) w = 7;
                    titleDateView.setText("(" + new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(calendarView.getDate()) + weeks[w] + "排班的)");

                    // Cleared first, so it holds only matches for the latest picked date.
                    itemsCurDate.clear();
                    for (int i = 0; i < items.size(); i++) {
                        item it = items.get(i);
                        if (it.schedule.replaceAll("\\d" + w, "").length() != it.schedule.length())
                            itemsCurDate.add(it);
                    }
                    adapter = new MyAdapter(act.getApplicationContext(), R.layout.h213_lv_item, itemsCurDate);
                    doctorListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.btnname:
                    // day1 maps to 1, day2 to 2, anything else, including no selection, to 3.
                    int time;
                    if (dayGroup.getCheckedRadioButtonId() == R.id.day1)
                        time = 1;
                    else if (dayGroup.getCheckedRadioButtonId() == R.id.day2)
                        time = 2;
                    else
                        time = 3;
                    act.go(new AppointmentOrderFragment("指定专家姓名"));
                    ghd.selzj = false;
                    ghd.zdzj = nameEditText.getText().toString();
                    // calendar still holds midnight from onCreateView, so ghd.date is the picked
                    // day at 00:00 before setTime is applied.
                    calendar.set(Calendar.YEAR,datePicker.getYear());
                    calendar.set(Calendar.MONTH,datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
                    ghd.date = calendar.getTimeInMillis();
                    ghd.setTime(time);
                    ghd.dateStr = ghd.getDateStr();
                    break;
                case R.id.emptyView:
                    // Clearing the text fires afterTextChanged with an empty string, which
                    // restores the unfiltered list.
                    searchView.setText(null);
                    break;
            }
        }
    };

    /**
     * listview adapter
     */
    public class MyAdapter extends ArrayAdapter<item> {

        private LayoutInflater mInflater;
        private int resource;
        /**
         * mList is what getCount and getView read; it starts as the passed list and is replaced by
         * filter results. mUnfilteredData is a copy of mList taken on the first filter and kept
         * for this adapter's lifetime.
         */
        List<item> mList, mUnfilteredData;

        public MyAdapter(Context context, int _resource, List<item> objects) {
            super(context, _resource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resource = _resource;
            mList = objects;
        }

        @Override
        public int getCount() {
            // Counts mList, not ArrayAdapter's own storage, so filter results change what the list
            // shows.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public item getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(resource, parent, false);
            item it = mList.get(position);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView zc = (TextView) convertView.findViewById(R.id.zc);
            TextView sc = (TextView) convertView.findViewById(R.id.sc);
            TextView pb = (TextView) convertView.findViewById(R.id.pb);

            name.setText(it.name);
            zc.setText(it.title);
            sc.setText(it.department);
            // The schedule digits are shown as weekday text.
            pb.setText(pbtoStr(it.schedule));

            return convertView;
        }

        private ArrayFilter mFilter;

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        private class ArrayFilter extends Filter {

            /**
             * 按输入内容筛选列表，结果交给 publishResults 显示
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (mUnfilteredData == null) {
                    mUnfilteredData = new ArrayList<item>(mList);
                }
                // Null or empty input hands back the snapshot itself, not a copy.
                if (prefix == null || prefix.length() == 0) {
                    ArrayList<item> list = (ArrayList<item>) mUnfilteredData;
                    results.values = list;
                    results.count = list.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase();
                    ArrayList<item> unfilteredValues = (ArrayList<item>) mUnfilteredData;
                    int count = unfilteredValues.size();
                    ArrayList<item> newValues = new ArrayList<item>(count);
                    for (int i = 0; i < count; i++) {
                        item pc = unfilteredValues.get(i);
                        if (pc != null) {
                            // The lower-cased input is matched anywhere in the name, not only at
                            // its start.
                            if (pc.name.contains(prefixString)) {
                                newValues.add(pc);
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            /** 该方法来将过滤后的值取出显示到 ListView 中
             *
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero count calls notifyDataSetInvalidated; with getCount then 0 the ListView
                // shows emptyView, whose click clears the search.
                mList = (List<item>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    /**
     * One doctor from the response; schedule is the digit string read by pbtoStr and by the
     * weekday match in btndate.
     */
    class item {
        int id;
        String name, title, department, schedule;

        public item(int i, String n, String t, String de, String sc) {
            id = i;
            name = n;
            title = t;
            department = de;
            schedule = sc;
        }
    }
}

package com.syvenix.health;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;

import app.appointment.HealthServiceFragment;

import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The one activity: holds the statics every screen reads and swaps the screens in its container.
 */
public class MainActivity extends Activity {
    public static MainActivity act;
    public static AsyncHttpClient client = new AsyncHttpClient();
    public static GHD ghd = new GHD();
    /**
     * Height of the title bar in pixels, the theme's action bar size.
     */
    public float acbheight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set first: the screens that super.onCreate rebuilds from the saved state take act
        act = this;
        super.onCreate(savedInstanceState);
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            acbheight = TypedValue.complexToDimension(tv.data, getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.container, new HealthServiceFragment("健康服务")).commit();
    }

    /**
     * Shows the fragment in place of the current one; back returns to the current one.
     */
    public void go(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * The logged-in member and the appointment being made.
     */
    public static class GHD {
        public boolean islogin;
        public int memberID;
        public String name = "", sex = "", age = "", IDnumber = "", dept = "", phone = "", address = "", welcome = "";
        //医院
        public int yyid;
        public String yyn = "";
        //科室
        public int ksid;
        public String ksn = "";
        //专家: selzj true when picked from the list, else zdzj is the typed name
        public boolean selzj;
        public int zjid;
        public String zjn = "", zjzc = "", zjsc = "", zdzj = "";
        //时间
        public long date;
        public String dateStr = "";
        public int jzmd;
        int time;

        /**
         * Period 1, 2, 3 (上午, 下午, 夜晚) sets date's hour to 8, 14, 18.
         */
        public void setTime(int time) {
            this.time = time;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            cal.set(Calendar.HOUR_OF_DAY, time == 1 ? 8 : (time == 2 ? 14 : 18));
            date = cal.getTimeInMillis();
        }

        /**
         * The label of a schedule slot, e.g. 2026-12-21 周一  上午.
         */
        public String getDateStr() {
            String weeks[] = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
            String day[] = { "", "上午", "下午", "夜晚" };
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (week == 0)
                week = 7;
            return new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(cal.getTime()) + weeks[week] + "  " + day[time];
        }
    }
}

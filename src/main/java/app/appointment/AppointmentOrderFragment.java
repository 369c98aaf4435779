/*
 * Shows the pending appointment held in ghd and submits it. onCreateView copies ghd fields into
 * labels; the doctor label shows zjn when a doctor was picked from the list, else the typed zdzj,
 * or 任意专家 when that is empty. The submit button first checks the login flag on MainActivity.ghd,
 * then reads the visit type and posts the order. Only a reply whose first element is 0 moves on to
 * AppointmentSuccessFragment.
 */
package app.appointment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvenix.health.MainActivity;
import com.syvenix.health.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lib.BarMod;
import lib.FragmentMod;
import lib.JsonHttpRequest;
import lib.Lib;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提交预约订单
 */
public class AppointmentOrderFragment extends FragmentMod {

    /**
     * Read only at submit time: rbt1 maps to 1, rbt2 to 2, anything else to 3, stored as jzmd.
     */
    RadioGroup visitTypeGroup;

    public AppointmentOrderFragment(String t) {
        super(t);
    }

    public AppointmentOrderFragment() {
        this(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h214, container, false);
        bar = new BarMod(view, "提交订单");
        view.findViewById(R.id.btn).setOnClickListener(btn);

        visitTypeGroup = (RadioGroup) view.findViewById(R.id.rbt0);

        ((TextView) view.findViewById(R.id.doc1)).setText(ghd.selzj ? ghd.zjn : (ghd.zdzj.length() == 0 ? "任意专家" : ghd.zdzj));
        ((TextView) view.findViewById(R.id.doc2)).setText(ghd.selzj ? ghd.zjzc : "");
        ((TextView) view.findViewById(R.id.v1)).setText(ghd.yyn);
        ((TextView) view.findViewById(R.id.v2)).setText(ghd.ksn);
        ((TextView) view.findViewById(R.id.v3)).setText(ghd.dateStr);

        ((TextView) view.findViewById(R.id.gtv1)).setText(ghd.name);
        ((TextView) view.findViewById(R.id.gtv2)).setText(ghd.IDnumber);
        ((TextView) view.findViewById(R.id.gtv3)).setText(ghd.sex);
        ((TextView) view.findViewById(R.id.gtv4)).setText(ghd.phone);

        return view;
    }

    View.OnClickListener btn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn:
                    // Not logged in: shows a toast and calls Lib.Login, posting nothing.
                    if (!MainActivity.ghd.islogin) {
                        Toast.makeText(act, "请先登录", Toast.LENGTH_SHORT).show();
                        Lib.Login();
                    } else {
                        ghd.jzmd = visitTypeGroup.getCheckedRadioButtonId() == R.id.rbt1 ? 1 : (visitTypeGroup.getCheckedRadioButtonId() == R.id.rbt2 ? 2 : 3);
                        // eid and t carry the list pick and the typed name; date is sent as
                        // yyyyMMddHH, ten digits down to the hour of ghd.date.
                        Lib.post(Lib.uri + "/tools/index.ashx?action=ggh&fmid=" + ghd.memberID + "&hdid=" + ghd.ksid + "&eid=" + ghd.zjid + "&t=" + Uri.encode(ghd.zdzj) + "&p=" + ghd.jzmd + "&date=" + (new SimpleDateFormat("yyyyMMddHH", Locale.CHINA).format(new Date(ghd.date))), new JsonHttpRequest() {
                            @Override
                            public void onRequest(JSONArray jsonArray, String err) throws JSONException {
                                // Any other first value leaves the screen unchanged with no
                                // message.
                                if (jsonArray.getInt(0) == 0)
                                    act.go(new AppointmentSuccessFragment("提交成功"));
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    };

}

/*
 * Shows a menu of six buttons, each given Lib.btnAlpha as touch feedback and the shared btn click
 * handler. Only ayyz opens another screen, HospitalSearchFragment. ajbz and fjyy only print a
 * number, and h2_gh1, h2_gh2 and h2_jzzx fall to the default branch and do nothing.
 */
package app.appointment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvenix.health.R;

import lib.BarMod;
import lib.FragmentMod;
import lib.Lib;

public class HealthServiceFragment extends FragmentMod {
    public HealthServiceFragment(String t) {
        super(t);
    }

    public HealthServiceFragment() {
        this("健康服务");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h2, container, false);
        bar = new BarMod(view, title);
        // Touch and click listeners are set separately on the same six views, so feedback and
        // action are independent.
        view.findViewById(R.id.ayyz).setOnTouchListener(Lib.btnAlpha);
        view.findViewById(R.id.ajbz).setOnTouchListener(Lib.btnAlpha);
        view.findViewById(R.id.fjyy).setOnTouchListener(Lib.btnAlpha);
        view.findViewById(R.id.h2_gh1).setOnTouchListener(Lib.btnAlpha);
        view.findViewById(R.id.h2_gh2).setOnTouchListener(Lib.btnAlpha);
        view.findViewById(R.id.h2_jzzx).setOnTouchListener(Lib.btnAlpha);
        view.findViewById(R.id.ayyz).setOnClickListener(btn);
        view.findViewById(R.id.ajbz).setOnClickListener(btn);
        view.findViewById(R.id.fjyy).setOnClickListener(btn);
        view.findViewById(R.id.h2_gh1).setOnClickListener(btn);
        view.findViewById(R.id.h2_gh2).setOnClickListener(btn);
        view.findViewById(R.id.h2_jzzx).setOnClickListener(btn);
        return view;
    }

    View.OnClickListener btn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on view id; the three h2_ ids have no case of their own.
            switch (v.getId()) {
                case R.id.ayyz:
                    System.out.println(1);
                    System.out.println("按医院找");
                    // Pushes the hospital search screen, titled with the same text as printed
                    // above.
                    act.go(new HospitalSearchFragment("按医院找"));
                    break;
                case R.id.ajbz:
                    System.out.println(2);
                    break;
                case R.id.fjyy:
                    System.out.println(3);
                    break;
                default:
                    break;
            }
        }
    };

}

/*
 * Builds the booking confirmation screen from the shared ghd appointment state: hospital,
 * department, doctor and slot label. The doctor is the picked name when selzj is set, else the
 * typed name, or 任意专家 when nothing was typed. The OK button empties the whole back stack.
 */
package app.appointment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvenix.health.R;

import lib.BarMod;
import lib.FragmentMod;

/**
 * Shows the booked appointment from ghd; btnok returns to the first screen.
 */
public class AppointmentSuccessFragment extends FragmentMod {

    public AppointmentSuccessFragment(String t) {
        super(t);
    }

    public AppointmentSuccessFragment() {
        this("提交成功");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.h215, container, false);
        bar = new BarMod(view, title);
        ((TextView) view.findViewById(R.id.v1)).setText(ghd.yyn);
        ((TextView) view.findViewById(R.id.v2)).setText(ghd.ksn);
        ((TextView) view.findViewById(R.id.doc1)).setText(ghd.selzj ? ghd.zjn : (ghd.zdzj.length() == 0 ? "任意专家" : ghd.zdzj));
        ((TextView) view.findViewById(R.id.v3)).setText(ghd.dateStr);
        view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry,
                // leaving the service menu that MainActivity.onCreate committed without adding it
                // to the back stack.
                act.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return view;
    }
}

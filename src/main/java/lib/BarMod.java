/*
 * Wires up a screen's title bar inside the given view. It sizes the bar to the activity's
 * acbheight, pads the view's sc child by the same amount, and hooks up the back and member
 * buttons. Field initializers read MainActivity.act, so it must be set before any BarMod is built.
 */
package lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvenix.health.MainActivity;
import com.syvenix.health.R;

public class BarMod {
    MainActivity act = MainActivity.act;
    Context context = act.getApplicationContext();
    FrameLayout bar;
    TextView title;
    public FrameLayout back;
    public LinearLayout member;
    TextView membername;

    public BarMod(View view, String title_txt) {
        //titlebar
        bar = (FrameLayout)view.findViewById(R.id.bar);
        //获取titlebar高度，并填充状态栏
        bar.getLayoutParams().height = (int) act.acbheight;
        View sc = view.findViewById(R.id.sc);
        // The bar height and sc's top padding both use acbheight, so sc's content starts just
        // below the bar; changing one without the other makes them overlap or leaves a gap.
        sc.setPadding(0,(int)act.acbheight,0,0);
        //return按钮
        back = (FrameLayout) bar.findViewById(R.id.bar_back);
        back.setOnTouchListener(Lib.btnAlpha);
        back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Goes back by popping the activity's fragment back stack instead of finishing
                    // the activity.
                    act.getFragmentManager().popBackStack();
                }
            });
        //setTitle
        title = (TextView) bar.findViewById(R.id.title);
        setTitle(title_txt);
        //会员信息
        member = (LinearLayout) bar.findViewById(R.id.bar_member);
        member.setOnTouchListener(Lib.btnAlpha);
        member.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the login screen or the member-info screen, depending on the shared
                    // login flag.
                    Lib.Login();
                }
            });
        membername = (TextView) bar.findViewById(R.id.bar_member_txt);
    }
    //会员信息
    public void setMebtxt(String mbbak) {
        membername.setText(mbbak);
    }

    public void setTitle(String title_){
        title.setText(title_);
    }
}

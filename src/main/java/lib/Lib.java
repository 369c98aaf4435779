/*
 * Shared helpers: a touch listener that dims buttons while pressed and clicks them on release, a
 * POST wrapper that parses each reply as a JSON array before handing it to a JsonHttpRequest, a
 * horizontal shake animation, and routing of the member button. All requests share one static
 * client. Failure toasts use MainActivity.act, so that activity must exist when replies arrive.
 */
package lib;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.syvenix.health.LoginFragment;
import com.syvenix.health.MainActivity;
import com.syvenix.health.MemberInfoFragment;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class Lib {
    //全局变量
    static AsyncHttpClient client = new AsyncHttpClient();
    //服务器地址
    public static String uri = "https://api.example";
    //按键变淡
    public static View.OnTouchListener btnAlpha = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // ACTION_UP falls through to default, so a release both performs the click and
                    // restores full opacity; cancel and other actions only restore opacity, with
                    // no click.
                    v.performClick();
                default:
                    v.setAlpha(1f);
                    break;
            }
            // Returning true consumes every event, so the view's own click handling runs only
            // through performClick above.
            return true;
        }
    };
    //连接服务器
    public static void post(String thepath, JsonHttpRequest jfq) {
        post(thepath, null, jfq);
    }
    public static void post(String path, RequestParams requestParams, final JsonHttpRequest jfq) {
        client.post(path, requestParams, new TextHttpResponseHandler() {
                public void onSuccess(int arg0, Header[] arg1, String response) {
                    JSONArray thejson = null;
                    try {
                        // A reply that is not a JSON array fails like a failed request; the
                        // callback runs only with an array.
                        thejson = new JSONArray(response);
                    } catch (JSONException e) {
                        System.out.println("转换失败\n" + response);
                        e.printStackTrace();
                        Toast.makeText(MainActivity.act, "获取失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // A JSONException thrown by the callback is printed and dropped, so no
                        // toast is shown for it.
                        jfq.onRequest(thejson, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                public void onFailure(int arg0, Header[] arg1, String response, Throwable t) {
                    //获取失败
                    System.out.println("获取失败 " + response);
                    Toast.makeText(MainActivity.act, "获取失败", Toast.LENGTH_SHORT).show();
                }
            });
    }
    //动画 震动
    public static void startShakeAnimation(View v) {
        // Moves the view from 0 to 10 pixels on x. CycleInterpolator(3) turns this into three
        // swings between -10 and +10 over 700 ms, about 233 ms per swing.
        Animation a = new TranslateAnimation(0, 10, 0, 0);
        a.setInterpolator(new CycleInterpolator(3));
        a.setDuration(700);
        v.startAnimation(a);
    }
    public static void Login() {
        MainActivity.GHD ghd = MainActivity.ghd;
        // The islogin flag on the shared ghd picks the screen: false opens login, true opens
        // member info.
        if (!ghd.islogin) {
            //登录
            MainActivity.act.go(new LoginFragment("会员登录"));
        } else {
            MainActivity.act.go(new MemberInfoFragment("会员信息"));
        }
    }
}

package lib;

import android.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.syvenix.health.MainActivity;

public class FragmentMod extends Fragment {
    public String title;
    public AsyncHttpClient client;
    public MainActivity act;
    public MainActivity.GHD ghd;
    public BarMod bar;
    /**
     * Copies the shared client, activity and ghd from MainActivity statics, which must be set
     * before any fragment is built.
     */
    public FragmentMod(String title_) {
        client = MainActivity.client;
        title = title_;
        act = MainActivity.act;
        ghd = MainActivity.ghd;
    }
}

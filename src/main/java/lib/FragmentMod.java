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
     * before any fragment is built. Each screen also has a no-argument constructor, through which
     * the system rebuilds it from the saved state (after a turn of the phone or a restart).
     */
    public FragmentMod(String title_) {
        client = MainActivity.client;
        title = title_;
        act = MainActivity.act;
        ghd = MainActivity.ghd;
    }
}

package com.elrivio.rainbirdgeo;

import android.support.v4.app.Fragment;
import android.view.View;

/** A signed-in member on the main tab, the first-login help page closed. */
public abstract class MainTabTestBase extends AppTestBase {

    protected void openMainTab() throws Exception {
        launchSignedIn();
        runUntil(() -> top().getView() != null && top().getView().findViewById(R.id.btn_close) != null, 5000);
        top().getView().findViewById(R.id.btn_close).performClick();
        runUntil(() -> top() == tab(), 3000);
    }

    /** The main tab page in the pager. */
    protected Fragment tab() {
        return dashboard.get().getFragment(0);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T v(int id) {
        return (T) tab().getView().findViewById(id);
    }

    protected void click(int id) {
        v(id).performClick();
        run(100);
    }
}

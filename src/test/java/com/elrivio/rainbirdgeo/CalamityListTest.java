/*
 * Checks the settings page that lists the member's own reports. Reports from several members are
 * sent straight to the test server. Only this member's reports must be listed, each with its kind,
 * address, date and date color, and deleting a row must remove that report on the server and in
 * the list.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class CalamityListTest extends MapTestBase {

    /**
     * A row as "kind|address|date|red or other", with the date color compared to color_red.
     */
    static String row(View v) {
        TextView date = v.findViewById(R.id.tv_reported_date);
        return ((TextView) v.findViewById(R.id.tv_disaster)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_address)).getText()
                + "|" + date.getText() + "|" + (date.getCurrentTextColor() == app().getColor(R.color.color_red) ? "red" : "other");
    }

    @Test
    public void settingsRowListsOwnReportsAndDeleteRemovesOneOnServerAndInList() throws Exception {
        onMap(true);
        // Four reports at one spot: another member's, two of this member's (codes 1 and 4), and
        // one from a member with a similar id.
        report(other(), 2, LAT, LON, "");
        report(token(), 1, LAT, LON, "");
        report(token(), 4, LAT, LON, "Tree down");
        JSONObject m = new JSONObject().put("userId", DEVICE_ID + "-2").put("password", "x").put("gender", "F");
        post("openSignup", m, null);   // another member whose id starts with this one's
        report(post("openSignin", m, null).getString("accessToken"), 3, LAT, LON, "");
        // Indexes 1 and 2 are this member's reports, in the order they were sent.
        Map<String, Object> storm = server.reports().get(1), etc = server.reports().get(2);

        click(tab(R.id.iv_tab_setting));
        click(tab(R.id.rv_calamity_list));
        assertTrue(onTop("calamity_list"));
        ListView list = page(R.id.listView);
        // Only this member's two reports are listed, in sending order.
        assertTrue(runUntil(() -> list.getChildCount() == 2, 5000));
        assertEquals("Storm|Addr 1|" + time(storm.get("create")) + "|red", row(list.getChildAt(0)));
        assertEquals("Tree down|Addr 4|" + time(etc.get("create")) + "|red", row(list.getChildAt(1)));

        // Deleting the second row leaves three reports on the server, and the storm keeps its
        // index 1.
        click(list.getChildAt(1).findViewById(R.id.btn_delete));
        assertTrue(runUntil(() -> list.getChildCount() == 1, 5000));
        assertEquals("Storm|Addr 1|" + time(storm.get("create")) + "|red", row(list.getChildAt(0)));
        assertEquals(3, server.reports().size());
        assertEquals(storm.get("id"), server.reports().get(1).get("id"));
    }
}

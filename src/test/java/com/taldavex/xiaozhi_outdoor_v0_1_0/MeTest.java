package com.taldavex.xiaozhi_outdoor_v0_1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mine tab's rows, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void knowledgeAndHelpOpenAndBackClosesThem() throws Exception {
        AppHost host = new AppHost().start();
        E_MeActivity me = host.tab(2);
        int[][] rows = {{R.id.RL_E_Knowledge, R.id.bt_EB_Back}, {R.id.RL_E_Help, R.id.bt_EC_Back}};
        Class<?>[] pages = {EC_KnowledgeActivity.class, ED_HelpActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i][0]).performClick();
            Activity page = host.next();
            assertEquals(pages[i], page.getClass());
            page.findViewById(rows[i][1]).performClick();
            assertTrue(page.isFinishing());
        }
    }
}

/*
 * Starts the app through Phone.launch and checks where the start leads. With no saved credentials
 * it opens LoginActivity plus the guide, whose flag is stored so the guide does not return. With a
 * saved username and password it logs in in the background and shows MainTabActivity, holding the
 * token the market issued.
 */
package com.velvirex.buyer;

import com.velvirex.buyer.activity.GuideActivity;
import com.velvirex.buyer.activity.LoginActivity;
import com.velvirex.buyer.activity.MainTabActivity;

import org.junit.Test;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher activity of the manifest, the silent re-login, the first-run guide. */
public class StartTest extends AppTestCase {

    @Test
    public void withoutSavedLoginTheSplashOpensTheLoginScreenAndTheGuideOnce() throws Exception {
        Phone.launch();
        LoginActivity login = Phone.waitFor(LoginActivity.class, 6000);
        GuideActivity guide = Phone.waitFor(GuideActivity.class, 1000);
        Phone.tap("立即体验");
        assertTrue(guide.isFinishing());
        // The flag defaults to true, so false proves the guide stored it on leaving.
        assertEquals(false, PreferenceUtils.getPrefBoolean(context(), "is_display_guideV4_0", true));

        // Login is reopened with the flag stored. Phone.next being null means nothing, guide
        // included, was started.
        login.finish();
        Phone.show(new android.content.Intent(context(), LoginActivity.class));
        Phone.run(200);
        assertNull(Phone.next());
    }

    @Test
    public void aSavedLoginLogsInSilentlyAndShowsTheHomeTab() throws Exception {
        PreferenceUtils.setPrefString(context(), "buyer_login_username", BUYER);
        PreferenceUtils.setPrefString(context(), "buyer_login_password", PASSWORD);

        Phone.launch();
        MainTabActivity main = Phone.waitFor(MainTabActivity.class, 6000);
        Phone.waitForText("快速找布货比三家", 5000);
        Phone.scrollUntil(main.findViewById(R.id.good_product_list), "锦绣纺织");
        // The stored token is the one the market issued to account 1.
        assertEquals(market.accountById(1).get("accessToken").getAsString(), pref("buyer_param_accessToken"));
    }
}

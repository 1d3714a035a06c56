/*
 * Drives the seller page of account "101" to three kinds of gallery and checks how each one guards
 * its products. An open gallery opens at once. A password gallery asks through a dialog and keeps
 * the server's token in preferences under "galleryId" plus the gallery id, so later opens skip the
 * dialog. A verified-buyers gallery sends the buyer to verification, shows a notice or opens,
 * depending on the account's authenStatus. openGallery sets the shared page field and must follow
 * loggedIn, and enterPassword works on whichever dialog was shown last.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velvirex.buyer.activity.AddVipSymbolActivity;
import com.velvirex.buyer.activity.ProductGalleryDetailActivity;
import com.velvirex.buyer.activity.SellerInfoTabActivity;
import com.velvirex.buyer.entity.VipSymbol;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import la.velvirex.baibulibrary.util.PreferenceUtils;
import stub.host.Phone;

import static com.velvirex.buyer.SellerJobsTest.sellerPage;
import static com.velvirex.buyer.SellerJobsTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A seller's galleries: open, password (with its token) and verified buyers only. */
public class GalleryJobsTest extends AppTestCase {

    private SellerInfoTabActivity page;

    /**
     * Scrolls the seller's list until the named gallery is on screen, because Phone.tap finds its
     * target by visible text.
     */
    private void openGallery(String name) throws Exception {
        page = sellerPage("101");
        Phone.scrollUntil(page.findViewById(R.id.shop_detail_recycleview), name);
        Phone.tap(name);
    }

    private static void enterPassword(String password) {
        // The latest dialog is cast to MaterialDialog, so this must run while the password dialog
        // is the newest one shown.
        EditText input = ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText();
        input.setText(password);
        // the field hides what is typed, as a password field does
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        Phone.tap("确定");
    }

    /**
     * Reads the token the stub market holds for account 1, the account BUYER logs in as, so the
     * stored preference can be compared with the server's value.
     */
    private String serverToken(String galleryId) {
        return market.accountById(1).getAsJsonObject("galleryTokens").get(galleryId).getAsString();
    }

    @Test
    public void anOpenGalleryShowsItsProducts() throws Exception {
        loggedIn(BUYER);
        openGallery("新品");
        ProductGalleryDetailActivity gallery = Phone.waitFor(ProductGalleryDetailActivity.class, 3000);
        assertEquals("新品", gallery.getTitle().toString());
        Phone.waitForText("本季新品", 5000);
        assertTrue(Phone.visibleTexts().containsAll(Arrays.asList("公开", "浏览量：100", "浏览量：268")));
    }

    @Test
    public void aPasswordGalleryAsksOnceAndKeepsItsToken() throws Exception {
        loggedIn(BUYER);
        openGallery("VIP样册");
        Phone.waitForText("该相册被供应商设置了密码，需要输入密码方可查看相册内的产品", 2000);
        enterPassword("1234");
        waitForMessage("相册密码错误");
        // A refused password must leave no token behind for gallery 303.
        assertNull(pref("galleryId303"));

        Phone.tap("VIP样册");
        enterPassword("8888");
        ProductGalleryDetailActivity gallery = Phone.waitFor(ProductGalleryDetailActivity.class, 5000);
        Phone.waitForText("凭密码查看", 5000);
        assertTrue(Phone.visibleTexts().contains("浏览量：212"));
        assertEquals(serverToken("303"), pref("galleryId303"));

        gallery.finish();
        // Counts the dialogs shown so far; an unchanged count after the tap proves the stored
        // token let the gallery open without asking again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Phone.tap("VIP样册");
        gallery = Phone.waitFor(ProductGalleryDetailActivity.class, 2000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The stored token reaches the gallery screen as an intent extra.
        assertEquals(serverToken("303"), gallery.getIntent().getStringExtra("arg_authen_token_key"));
    }

    @Test
    public void anOldTokenIsRefusedAndThePasswordAskedAgain() throws Exception {
        loggedIn(BUYER);
        // Seeds a token the server no longer accepts, so the gallery opens without a dialog and
        // the server's refusal brings the expired-password prompt.
        PreferenceUtils.setPrefString(context(), "galleryId303", "a-token-of-an-earlier-password");
        openGallery("VIP样册");
        Phone.waitFor(ProductGalleryDetailActivity.class, 2000);
        Phone.waitForText("你输入的相册密码已失效，请重新输入", 5000);
        enterPassword("8888");
        Phone.waitForText("凭密码查看", 5000);
        // Entering the password again replaces the stale token with the server's current one.
        assertEquals(serverToken("303"), pref("galleryId303"));
    }

    @Test
    public void aVerifiedBuyersGalleryOpensOnlyForVerifiedBuyers() throws Exception {
        loggedIn(BUYER);
        openGallery("认证买家专区");
        Phone.waitForText("该相册需要认证后可看", 2000);
        Phone.tap("马上去认证");
        AddVipSymbolActivity verification = Phone.waitFor(AddVipSymbolActivity.class, 5000);
        VipSymbol state = (VipSymbol) verification.getIntent().getSerializableExtra("vip_symbol_intent_key");
        // A null authenStatus is the state of an account that has never applied for verification.
        assertNull(state.getAuthenStatus());
        verification.finish();

        // Opens gallery 302 straight from an intent, past the seller page's check, so the refusal
        // seen comes from the gallery screen itself.
        Intent direct = new Intent(context(), ProductGalleryDetailActivity.class);
        direct.putExtra("arg_gallery_id_key", "302");
        Activity refused = Phone.show(direct);
        waitForMessage("该相册仅对认证买家开放");
        refused.finish();

        // Status "0" should give the under-review notice and status "1" should open the gallery;
        // each change to the account is followed by a fresh loggedIn before the tap.
        market.accountById(1).addProperty("authenStatus", "0");
        loggedIn(BUYER);
        Phone.tap("认证买家专区");
        Phone.waitForText("您的认证正在审核中，请通过之后再试", 2000);
        Phone.tap("确定");

        market.accountById(1).addProperty("authenStatus", "1");
        loggedIn(BUYER);
        Phone.tap("认证买家专区");
        Phone.waitFor(ProductGalleryDetailActivity.class, 2000);
        Phone.waitForText("浏览量：156", 5000);
    }
}

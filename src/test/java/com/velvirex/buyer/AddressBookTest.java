/*
 * Tests the address book screens from start to finish. Each test puts contact records straight
 * into market.contacts, opens the manage screen, and drives taps and field edits through Phone. It
 * then checks both the rows the screen shows and the records the server now holds. Login as the
 * buyer runs before every test, after the base class's freshServer, because JUnit runs a
 * superclass's @Before methods first. The book field is set only by open(), so waitForRow and
 * every texts(book...) check need open() to have run first.
 */
package com.velvirex.buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvirex.buyer.activity.AddAddressActivity;
import com.velvirex.buyer.activity.AddressManageActivity;
import com.velvirex.buyer.activity.ModifyAddressActivity;
import com.velvirex.buyer.entity.ContactMan;
import com.velvirex.buyer.view.DescribeItemViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.host.Phone;
import stub.server.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address book of colour-card deliveries: list, add, modify, delete. */
public class AddressBookTest extends AppTestCase {

    /**
     * The manage screen that open() shows. It stays null until then, and the row checks read it.
     */
    private AddressManageActivity book;

    @Before
    public void logIn() {
        loggedIn(BUYER);
    }

    @Test
    public void theBookListsTheAddressesWithTheirPlainNumbers() throws Exception {
        // The records are seeded in id order 1 then 2, and the first row is expected to show the
        // id 2 record.
        address(1, "李四", "13912345678", "杭州市西湖区文三路2号");
        address(2, "张三", "13700000001", "绍兴市柯桥区笛扬路1号");
        open();
        // The list fills only after the server's reply, so the test waits for a seeded name before
        // it reads any row.
        Phone.waitForText("张三", 5000);
        List<String> shown = texts(book.findViewById(R.id.result_recycler_view));
        // texts walks the recycler depth-first, so index 0 is the first visible text of the first
        // row.
        assertEquals("张三", shown.get(0));
        assertTrue(shown.contains("13912345678"));
        assertTrue(shown.contains("杭州市西湖区文三路2号"));
    }

    @Test
    public void anAddedAddressIsSavedAndListedFirst() throws Exception {
        address(1, "李四", "13912345678", "杭州市西湖区文三路2号");
        open();
        Phone.waitForText("李四", 5000);
        Phone.tap("新增");
        AddAddressActivity add = Phone.waitFor(AddAddressActivity.class, 3000);
        type(add, R.id.nameLayout, "王五");
        type(add, R.id.phoneLayout, "13600000002");
        type(add, R.id.addressLayout, "宁波市海曙区中山西路3号");
        Phone.tap("保存");
        waitForRow("王五");
        // A successful save closes the add screen.
        assertTrue(add.isFinishing());
        // Index 1 is the phone in the first row, after its name at index 0. The new address
        // therefore heads the list.
        assertEquals("13600000002", texts(book.findViewById(R.id.result_recycler_view)).get(1));
        // On the server the new record is appended after the seeded one at index 0, even though
        // the screen lists it first.
        JsonObject saved = market.contacts.get(1);
        assertEquals("王五", saved.get("contactUser").getAsString());
        assertEquals("13600000002", saved.get("contactMobile").getAsString());
        // The saved record carries buyer 1, the same buyer id as the seeded records.
        assertEquals(1, saved.get("buyer").getAsInt());
    }

    @Test
    public void aModifiedAddressReplacesItsRow() throws Exception {
        address(1, "张三", "13700000001", "绍兴市柯桥区笛扬路1号");
        open();
        Phone.waitForText("张三", 5000);
        Phone.tap("修改");
        ModifyAddressActivity modify = Phone.waitFor(ModifyAddressActivity.class, 3000);
        // The modify screen opens filled in from the tapped row's contact.
        assertEquals("13700000001", field(modify, R.id.phoneLayout));
        type(modify, R.id.addressLayout, "绍兴市柯桥区笛扬路9号");
        Phone.tap("保存");
        waitForRow("绍兴市柯桥区笛扬路9号");
        // The old address text appears nowhere in the list, which shows the row was replaced and
        // not added beside the edited one.
        assertFalse(texts(book.findViewById(R.id.result_recycler_view)).contains("绍兴市柯桥区笛扬路1号"));
        assertEquals("绍兴市柯桥区笛扬路9号", market.contacts.get(0).get("contactAddress").getAsString());
        // the modified contact goes to the app's own receivers alone
        Intent sent = null;
        // This keeps the last recorded broadcast with that action. If none was sent, sent stays
        // null and the check below fails.
        for (Intent each : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent = "update_address_list".equals(each.getAction()) ? each : sent;
        }
        assertEquals(context().getPackageName(), sent.getPackage());
    }

    @Test
    public void deletingAsksFirstThenRemovesTheAddress() throws Exception {
        address(1, "张三", "13700000001", "绍兴市柯桥区笛扬路1号");
        open();
        Phone.waitForText("张三", 5000);
        // This first tap on the row's text only opens a confirmation that names the contact's
        // phone. The second tap on the same text below confirms it.
        Phone.tap("删除");
        Phone.waitForText("确定要删除该收货地址？", 3000);
        Phone.waitForText("手机：13700000001", 1000);
        Phone.tap("删除");
        // The empty-list message shows only once the server's last record has been removed and the
        // list has reloaded.
        Phone.waitForText("收货地址为空", 5000);
        assertTrue(market.contacts.isEmpty());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyCall() throws Exception {
        address(1, "张三", "13700000001", "绍兴市柯桥区笛扬路1号");
        Intent intent = new Intent(context(), ModifyAddressActivity.class);
        // The extra's address is shorter than the server's record. So the server text still being
        // whole at the check below shows that no update call was made.
        intent.putExtra(ModifyAddressActivity.INTENT_KEY_CONTACT_MAN, new Gson().fromJson(
                "{\"id\":1,\"contactUser\":\"张三\",\"contactMobile\":\"13700000001\",\"contactAddress\":\"笛扬路1号\"}",
                ContactMan.class));
        Activity modify = Phone.show(intent);
        // The address field is cleared to empty.
        type(modify, R.id.addressLayout, "");
        Phone.tap("保存");
        Phone.waitForText("收货地址不能为空！", 3000);
        assertEquals("绍兴市柯桥区笛扬路1号", market.contacts.get(0).get("contactAddress").getAsString());

        // The add screen checks the name, then the phone, then the address, and refuses with that
        // field's message before it looks at the next one.
        Activity add = Phone.show(new Intent(context(), AddAddressActivity.class));
        Phone.tap("保存");
        Phone.waitForText("姓名不能为空！", 3000);
        type(add, R.id.nameLayout, "王五");
        Phone.tap("保存");
        Phone.waitForText("手机不能为空！", 3000);
        type(add, R.id.phoneLayout, "13600000002");
        Phone.tap("保存");
        Phone.waitForText("收货地址不能为空！", 3000);
        // Only the seeded record remains, so none of the refused saves reached the server.
        assertEquals(1, market.contacts.size());
    }

    // ---- helpers ----

    private void open() throws Exception {
        book = (AddressManageActivity) Phone.show(new Intent(context(), AddressManageActivity.class));
    }

    /** An address the buyer saved before. */
    private void address(int id, String user, String mobile, String address) throws Exception {
        JsonObject contact = new JsonObject();
        contact.addProperty("id", id);
        contact.addProperty("buyer", 1);
        contact.addProperty("contactUser", user);
        contact.addProperty("contactMobile", mobile);
        contact.addProperty("contactAddress", address);
        market.contacts.add(contact);
    }

    /**
     * Sets the text on the layout's inner EditText, which fires its text watchers as typing would.
     */
    private static void type(Activity screen, int id, String text) {
        ((DescribeItemViewLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    private static String field(Activity screen, int id) {
        return ((DescribeItemViewLayout) screen.findViewById(id)).getText();
    }

    /**
     * Polls in 250 rounds of Phone.run(20), 5000 in all, and then asserts with a message that
     * names the missing text.
     */
    private void waitForRow(String text) {
        for (int i = 0; i < 250 && !texts(book.findViewById(R.id.result_recycler_view)).contains(text); i++) {
            Phone.run(20);
        }
        assertTrue(text + " not listed", texts(book.findViewById(R.id.result_recycler_view)).contains(text));
    }

}

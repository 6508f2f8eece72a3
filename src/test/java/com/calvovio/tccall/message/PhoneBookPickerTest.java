/*
 * Drives the phone-book picker's three tabs: phone contacts, the web address book and groups. Each
 * tab lives in a fragment inside a ViewPager2. Every test starts from the shared phone setup, a
 * running ServiceServer, an emptied MessageDb and a fetched auth token, in that order. The tab
 * helper switches pages and waits for rows, since each tab loads asynchronously. The tests check
 * that picks from all tabs come back merged into one entry per number, and that groups arriving
 * late still appear. They also check that contacts page by 40 and return to the first page after a
 * search or when the screen comes back.
 */
package com.calvovio.tccall.message;

import static com.calvovio.tccall.message.Phone.row;
import static com.calvovio.tccall.message.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import standin.ServiceServer;
import standin.SystemProviders;

/**
 * The phone-book picker (issue 9), opened as ThreadActivity.openMessageBookTab opens it (request
 * 3133, no extras); its "phoneNumberList" result is what ThreadActivity adds as recipients.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookPickerTest {

    /**
     * The same Application that Phone.setUp returns, shared by the helpers below.
     */
    private Application app;
    /**
     * The tests' server, also used as a lock to hold back its group answer.
     */
    private ServiceServer server;

    @Before
    public void setUp() {
        app = Phone.setUp();
        // Started before any screen, so the token request and the tabs' downloads have a server to
        // reach.
        server = ServiceServer.start();
        MessageDb.closeInstance(); // the app's own store starts empty for each test, as the providers do
        // Reopening after closeInstance gives a new, empty store.
        MessageDb.getInstance(app);
        // The array lets the callback set a flag that the wait reads. The token must exist before
        // any test screen calls the server.
        boolean[] token = new boolean[1];
        MessageModule.getInstance(app).getAuthTokenApiAsync(true, () -> token[0] = true); // as the login does
        AppHost.waitFor(() -> token[0]);
    }

    private ActivityController<PhoneBookMainActivity> openPicker() {
        // The picker is built and resumed with no extras, as the conversation screen opens it.
        return Robolectric.buildActivity(PhoneBookMainActivity.class, new Intent(app, PhoneBookMainActivity.class)).setup();
    }

    /** The list of one tab, once it holds at least count rows. */
    private static RecyclerView tab(PhoneBookMainActivity picker, int position, int listId, int count) {
        ((ViewPager2) picker.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // Idling lets ViewPager2 create and attach the fragment for that page, so its view exists
        // next.
        ShadowLooper.idleMainLooper();
        RecyclerView list = picker.mPagerAdapter.getFragment(position).getView().findViewById(listId);
        // A count of 0 returns at once. Idling afterwards lays out the rows that have arrived.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= count);
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void picksOfTheThreeTabsComeBackMergedOncePerNumber() {
        SystemProviders.addContact("이영희", "010-3111-0002"); // also address 102
        SystemProviders.addContact("박민지", "01066667777");
        SystemProviders.addContact("", "01055554444");
        // the message manager's start syncs the web address book
        Robolectric.buildActivity(MessageAllListActivity.class, new Intent(app, MessageAllListActivity.class)).setup();
        // The sync is taken as done once the config records a last-update time above 0.
        AppHost.waitFor(() -> MessageDb.getInstance(app).getConfig().getApiLastBookAddressUpdate() > 0);

        ActivityController<PhoneBookMainActivity> controller = openPicker();
        PhoneBookMainActivity picker = controller.get();
        // Row 0 is the unnamed contact, row 1 is 박민지 and row 2 is 이영희.
        RecyclerView contacts = tab(picker, 0, R.id.message_book_contact_recycler_view, 3);
        assertEquals("", text(row(contacts, 0), R.id.item_icon_name)); // the contact without a name
        assertEquals("박민지", text(row(contacts, 1), R.id.item_name));
        row(contacts, 1).itemView.findViewById(R.id.item_checkbox).performClick();
        // 이영희's number is picked here and again from the address tab below, so the result must
        // keep it once.
        row(contacts, 2).itemView.findViewById(R.id.item_checkbox).performClick();

        RecyclerView addresses = tab(picker, 1, R.id.message_book_address_recycler_view, 4);
        assertEquals(4, addresses.getAdapter().getItemCount()); // 103 refuses messages
        EditText search = picker.mPagerAdapter.getFragment(1).getView().findViewById(R.id.list_search);
        search.setText("정민"); // typed and taken back within the wait: no search runs
        search.setText("");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The count is unchanged, which shows the text typed and removed never started a search.
        assertEquals(4, addresses.getAdapter().getItemCount());
        search.setText("이영희");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The search runs in the background, so the test waits for its single row.
        AppHost.waitFor(() -> addresses.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder lee = row(addresses, 0);
        assertEquals("이영희 학부모", text(lee, R.id.item_name));
        assertEquals("1학년 2반", text(lee, R.id.item_group));
        // This is the second pick of 01031110002, this time from the web address book.
        lee.itemView.findViewById(R.id.item_checkbox).performClick();

        RecyclerView groups = tab(picker, 2, R.id.message_book_group_recycler_view, 3);
        RecyclerView.ViewHolder parents = row(groups, 2);
        assertEquals("학부모회", text(parents, R.id.item_name));
        assertEquals("1명", text(parents, R.id.item_count));
        // The group's one member (01031110004, 정민수) is added by picking the group.
        parents.itemView.findViewById(R.id.item_checkbox).performClick();

        picker.findViewById(R.id.btn_book_submit).performClick();
        // The submit may finish the picker asynchronously, so the test waits for finishing before
        // reading the result.
        AppHost.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<MessageBookAddress> picked = (ArrayList<MessageBookAddress>) shadowOf(picker).getResultIntent().getExtras().get("phoneNumberList");
        TreeMap<String, String> byNumber = new TreeMap<>();
        // A TreeMap orders entries by number, giving a fixed string to compare. A repeated number
        // would overwrite its entry, which is why the size of the list itself is checked next.
        for (MessageBookAddress address : picked) byNumber.put(address.getBk_hp(), address.getBk_name());
        // Four picks (two contacts, one address, one group) name three numbers, so one entry per
        // number gives 3.
        assertEquals(3, picked.size());
        // For 01031110002, the name from the address book is kept rather than the contact's plain
        // 이영희.
        assertEquals("{01031110002=이영희 학부모, 01031110004=정민수, 01066667777=박민지}", byNumber.toString());
    }

    @Test
    public void groupsDownloadedAfterTheGroupTabLoadedAreShown() {
        ActivityController<PhoneBookMainActivity> controller;
        RecyclerView groups;
        // While the test holds the server's monitor, its group answer waits, so the tab must load
        // empty first.
        synchronized (server) { // the server answers the group download only after the tab loaded
            controller = openPicker();
            groups = tab(controller.get(), 2, R.id.message_book_group_recycler_view, 0);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Even after 100 ms more, no groups have arrived.
            assertEquals(0, groups.getAdapter().getItemCount());
        }
        // The lambda needs an effectively final copy of the list.
        RecyclerView list = groups;
        // Once the lock is released the download lands, and the already-loaded tab must show all 3
        // groups.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void contactsPageBy40AfterASearchAndFromTheFirstPageOnReturn() {
        // 44 numbered contacts plus 김철수 make 45, one more page of 5 after the first 40.
        for (int i = 1; i <= 44; i++) SystemProviders.addContact(String.format("연락처%02d", i), String.format("0107000%04d", i));
        SystemProviders.addContact("김철수", "01071112222");
        ActivityController<PhoneBookMainActivity> controller = openPicker();
        // Only the first page of 40 is loaded at first.
        RecyclerView contacts = tab(controller.get(), 0, R.id.message_book_contact_recycler_view, 40);
        EditText search = controller.get().mPagerAdapter.getFragment(0).getView().findViewById(R.id.list_search);

        search.setText("김");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The search "김" matches only 김철수.
        AppHost.waitFor(() -> contacts.getAdapter().getItemCount() == 1);
        row(contacts, 0);
        search.setText("");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Clearing the search loads the first page of 40 again, not all 45.
        AppHost.waitFor(() -> contacts.getAdapter().getItemCount() == 40);
        row(contacts, 39); // the last row asks for the next page
        // The next page adds the remaining 5 (40 + 5 = 45).
        AppHost.waitFor(() -> contacts.getAdapter().getItemCount() == 45);
        row(contacts, 0); // back at the top: a list left at its end binds its last row again on return and asks for page 2

        // Leaving the screen and coming back reloads the list from the first page.
        controller.pause().stop().restart().resume();
        AppHost.waitFor(() -> contacts.getAdapter().getItemCount() == 40);
        // 김철수 sits at the top of the first page.
        assertEquals("김철수", text(row(contacts, 0), R.id.item_name));

        search.setText("김"); // typed and taken back within the wait: no search runs
        search.setText("");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Still 40, so no search ran and the page was kept.
        assertEquals(40, contacts.getAdapter().getItemCount());

        // Stored with dashes, so the search must match digits across them.
        SystemProviders.addContact("이민호", "010-7222-3333");
        search.setText("1072223"); // digits across the stored number's dashes: found and counted
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.waitFor(() -> contacts.getAdapter().getItemCount() == 1);
        TextView total = controller.get().mPagerAdapter.getFragment(0).getView().findViewById(R.id.total_count);
        // The total count label reflects the single search result.
        AppHost.waitFor(() -> "1개 연락처".equals(total.getText().toString()));
    }
}

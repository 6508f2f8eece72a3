/*
 * Covers a group conversation's participant dialog and a one-person conversation's call button. It
 * first checks Participant's sort order directly. Then it opens ThreadActivity for a 050 number
 * and a mobile number and lists both participants. It also rebinds a ThreadParticipantsAdapter
 * holder from a contact's row to a secure participant's row. Picking a participant must start a
 * ThreadActivity of his own. Finally, a single-number conversation's call button must start
 * DialPadActivity, carrying a MappingCallData for the callee.
 */
package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.Participant;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsAndCallTest {

    @Test
    public void aGroupMemberGetsAConversationOfHisOwnAndItsCallButtonOpensTheDialPad() throws Exception {
        // recipients sort by number: an empty one (the no-argument participant) first, a leading zero counts
        List<Participant> sorted = Arrays.asList(new Participant("1031110001"), new Participant("01031110001"), new Participant());
        // Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
        // place. The expected order puts "01031110001" before "1031110001", so the leading zero is
        // not dropped.
        Collections.sort(sorted);
        assertEquals("", sorted.get(0).getPhoneNumber());
        assertEquals("01031110001", sorted.get(1).getPhoneNumber());

        Application app = Phone.setUp();
        // a 050 safe number sorts with the others among the participants
        ThreadActivity group = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "05071110001,01031110001"));
        // The participants button appears only once the screen has loaded as a group.
        Phone.await(() -> group.findViewById(R.id.top_menu_call_participants).isShown());

        group.findViewById(R.id.top_menu_call_participants).performClick();
        RecyclerView participants = ShadowDialog.getLatestDialog().findViewById(R.id.participantsView);
        // Measuring and laying out the dialog makes the RecyclerView create its rows. The returned
        // texts are not used.
        Phone.dialogTexts();   // lays the rows out
        // There is one row per number in the conversation.
        assertEquals(2, participants.getChildCount());
        // a row holder that showed a contact's initial, drawn again for a secure participant
        Participant secure = new Participant("01031110001", "홍길동", "1학년 2반/홍길동 학부모");
        secure.setIsSecurity(1);
        ThreadParticipantsAdapter rows = new ThreadParticipantsAdapter(group, new ArrayList<>(Arrays.asList(new Participant("01077776666", "김민수"), secure)), (v, position) -> { });
        ThreadParticipantsAdapter.ItemViewHolder holder = rows.onCreateViewHolder(participants, 0);
        // Position 0 is a plain contact, whose initial shows. Binding position 1 into the same
        // holder checks that the secure participant's bind resets what the first bind set.
        rows.onBindViewHolder(holder, 0);
        rows.onBindViewHolder(holder, 1);
        // For the secure participant the icon shows and the initial's layout is hidden.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_icon).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_icon_name_layout).getVisibility());
        // Row 1 holds the 050 number, since "0103…" sorts before "0507…". Clicking its number asks
        // for confirmation.
        participants.getChildAt(1).findViewById(R.id.item_number).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed choice start the new conversation.
        ShadowLooper.idleMainLooper();
        IntentForResult single = Phone.started(ThreadActivity.class);
        // The new conversation is for the picked number alone.
        assertEquals("05071110001", single.intent.getStringExtra(ThreadActivity.PHONE_NUMBER));

        ThreadActivity person = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110001"));
        // The call button is shown only once the one-person screen has loaded.
        Phone.await(() -> person.findViewById(R.id.top_menu_normal_call).isShown());
        person.findViewById(R.id.top_menu_normal_call).performClick();
        IntentForResult dial = Phone.started(DialPadActivity.class);
        // DialPadActivity is started for a result under the request code the call button uses.
        assertEquals(9191, dial.requestCode);
        MappingCallData call = dial.intent.getParcelableExtra("call_data");
        assertEquals("01031110001", call.getCalleeNumber());
        assertEquals("05071000001", call.getSafetyNumber());
    }
}

package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.libs.ContactsHelper;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SystemProvidersTest {

    @Test
    public void receivedSmsIsImportedIntoItsChat() throws Exception {
        SystemProviders.register();
        Context context = RuntimeEnvironment.getApplication();
        ConversationHelper conversations = ConversationHelper.getInstance(context);

        long threadId = conversations.findThreadId("01012345678");
        assertTrue(threadId > 0);
        assertEquals(threadId, conversations.findThreadId("010-1234-5678"));
        assertNotEquals(threadId, conversations.findThreadId("01098765432"));

        SystemProviders.addContact("홍길동", "010-1234-5678");
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "01012345678");
        sms.put(Telephony.Sms.BODY, "안녕하세요");
        sms.put(Telephony.Sms.DATE, 1700000000000L);
        Uri uri = context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);

        long chatId = conversations.transferConversation(threadId);
        MessageDb db = MessageDb.getInstance(context);
        ArrayList<MessageHistory> messages = db.getCursorToMessageDataList(db.getMessageChatList(chatId));
        assertEquals(1, messages.size());
        assertEquals(ContentUris.parseId(uri), messages.get(0).getMessageId());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_INBOX, messages.get(0).getType());
        assertEquals("안녕하세요", messages.get(0).getBody());
        assertEquals("홍길동", ContactsHelper.getInstance(context).getNameFromPhoneNumber("01012345678"));
    }
}

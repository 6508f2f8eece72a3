// Stand-in for the phone's radio, which Robolectric does not have: its SmsManager has no SMS
// service behind it (divideMessage throws "Sms is not supported" when it asks for the
// subscription), and nothing ever reports a message as sent or delivered. As a shadow of
// SmsManager on top of Robolectric's ShadowSmsManager, which records each send, it answers for the
// phone's one subscription and takes each message as the network does: the sent intents fire at
// once with RESULT_OK, the delivery reports DELIVERY_DELAY_MS later on the main looper.
// A test that sends through the phone uses it with @Config(shadows = Radio.class).
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {
    public static final long DELIVERY_DELAY_MS = 1000;

    @RealObject
    private SmsManager realManager;

    /** A manager for a given subscription keeps it; the default one uses the default SMS subscription. */
    @Implementation
    protected int getSubscriptionId() {
        int subId = ReflectionHelpers.getField(realManager, "mSubId");
        return subId != Integer.MAX_VALUE ? subId : SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
        report(sentIntents, deliveryIntents);
    }

    @Implementation
    @Override
    protected void sendMultimediaMessage(Context context, Uri contentUri, String locationUrl, Bundle configOverrides, PendingIntent sentIntent) {
        super.sendMultimediaMessage(context, contentUri, locationUrl, configOverrides, sentIntent);
        report(Collections.singletonList(sentIntent), null);
    }

    private static void report(List<PendingIntent> sentIntents, List<PendingIntent> deliveryIntents) {
        fire(sentIntents);
        if (deliveryIntents != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> fire(deliveryIntents), DELIVERY_DELAY_MS);
        }
    }

    private static void fire(List<PendingIntent> intents) {
        if (intents == null) return;
        for (PendingIntent intent : intents) {
            if (intent == null) continue;
            try {
                intent.send(Activity.RESULT_OK);
            } catch (PendingIntent.CanceledException e) {
                // the sender no longer waits for this report
            }
        }
    }
}

/*
 * Turns a list of call-log entries into rows showing a title, an avatar icon, a type icon, a
 * duration and a date, and routes call-button taps to a callback. The activity fills the list with
 * setList. onBindViewHolder then picks each row's title and avatar from, in order: a safety-number
 * check, an empty number, participant info fetched lazily from MessageDb and cached on the entry,
 * the stored name, or the formatted number. The add, set, remove and clear methods keep the
 * backing list and the RecyclerView notifications in step.
 */
package com.calvovio.tccall.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.message.data.MessageCallLog;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageRecentCallAdapter extends RecyclerView.Adapter<MessageRecentCallAdapter.ItemViewHolder> {
  private final Context mContext;
  private final MessageDb mMessageDb;
  /**
   * The adapter owns this list. setList and addList copy entries into it, so the caller's list
   * object is not kept.
   */
  private final ArrayList<MessageCallLog> mMessageCallLogList = new ArrayList<>();

  /**
   * Unpadded hour-of-day, minute and second patterns, used only by getDurationTime.
   */
  private final SimpleDateFormat durationHourFormat = new SimpleDateFormat("H");
  private final SimpleDateFormat durationMinutesFormat = new SimpleDateFormat("m");
  private final SimpleDateFormat durationSecondsFormat = new SimpleDateFormat("s");

  private final SmsRowSelector mRowSelector;

  public MessageRecentCallAdapter(Context context, MessageDb messageDb, SmsRowSelector rowSelector) {
    mContext = context;
    mMessageDb = messageDb;
    mRowSelector = rowSelector;
  }

  @Override
  @NonNull
  public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    View view = inflater.inflate(R.layout.view_message_recent_call_item, parent, false);
    return new ItemViewHolder(view);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
    MessageCallLog item = mMessageCallLogList.get(position);

    // A null entry returns early without touching the row's views.
    if (item == null) {
      return;
    }

    String phoneNumber = item.getNumber();
    String title = item.getCachedName();
    String info = item.getInfo();
    long duration = item.getDuration();
    long timestamp = item.getDate();

    MessageModule messageModule = MessageModule.getInstance(mContext);
    boolean isSafetyPhoneNumber = messageModule.isSafetyPhoneNumber(phoneNumber);

    // A safety number gets its subject as the title, shows only the safety icon, and gets neither
    // the call nor the message button.
    if (isSafetyPhoneNumber) {
      title = messageModule.getSafetySubject(phoneNumber);

      holder.itemIconNormal.setVisibility(View.GONE);
      holder.itemIcon050.setVisibility(View.GONE);
      holder.itemIconSafety.setVisibility(View.VISIBLE);
      holder.itemIconNameLayout.setVisibility(View.GONE);
      holder.itemCall.setVisibility(View.GONE);
      holder.itemMessage.setVisibility(View.GONE);
    } else {
      // An empty or null number gets a fixed placeholder title and the plain icon.
      if (TextUtils.isEmpty(phoneNumber)) {
        title = "[알수없는번호]";

        holder.itemIconNormal.setVisibility(View.VISIBLE);
        holder.itemIcon050.setVisibility(View.GONE);
        holder.itemIconSafety.setVisibility(View.GONE);
        holder.itemIconNameLayout.setVisibility(View.GONE);
      } else {
        // Once a participant row supplies info, it is stored on the entry, so later binds of this
        // row skip the query. If no row matches, info stays null and the query runs again on the
        // next bind. A lookup failure is only logged, and the row falls through to the name or the
        // number.
        if (info == null) {
          try(final Cursor cursor = mMessageDb.getParticipantsSelect("phone_number = ?", new String[]{phoneNumber})) {
            if (cursor != null) {
              if (cursor.moveToFirst()) {
                info = mMessageDb.getCursorToMessageInfo(cursor).getInfo();

                item.setInfo(info);
                mMessageCallLogList.set(position, item);
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Priority here is participant info with the 050 icon, then the stored name with its first
        // character in a letter badge (a cached name "Kim" shows "K"), then the formatted number
        // with the plain icon.
        if (!TextUtils.isEmpty(info)) {
          title = info;

          holder.itemIconNormal.setVisibility(View.GONE);
          holder.itemIcon050.setVisibility(View.VISIBLE);
          holder.itemIconSafety.setVisibility(View.GONE);
          holder.itemIconNameLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(title)) {
          holder.itemIconNormal.setVisibility(View.GONE);
          holder.itemIcon050.setVisibility(View.GONE);
          holder.itemIconSafety.setVisibility(View.GONE);
          holder.itemIconName.setText(title.substring(0, 1));
          holder.itemIconNameLayout.setVisibility(View.VISIBLE);
        } else {
          title = PhoneNumberUtils.formatNumber(phoneNumber);

          holder.itemIconNormal.setVisibility(View.VISIBLE);
          holder.itemIcon050.setVisibility(View.GONE);
          holder.itemIconSafety.setVisibility(View.GONE);
          holder.itemIconNameLayout.setVisibility(View.GONE);
        }
      }

      holder.itemMessage.setVisibility(View.GONE);
      // The position is read when the button is tapped, not when the row is bound, so it still
      // matches after rows move.
      holder.itemCall.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
      holder.itemCall.setVisibility(View.VISIBLE);
    }

    String dateTime;
    Date callDate = DateTimeLib.convertTimestampToDate(timestamp);
    // A timestamp that does not convert to a date leaves the date text empty.
    if (callDate == null) {
      dateTime = "";
    } else {

      dateTime = DateTimeLib.reSimplizeDatetime(callDate);
    }

    String timeText = getDurationTime(duration);

    messageModule.setCallLogTypeImage(holder.itemType, item);

    holder.itemTitle.setText(title);
    holder.itemDuration.setText(timeText);
    holder.itemDate.setText(dateTime);
  }

  public ArrayList<MessageCallLog> getList() {
    return mMessageCallLogList;
  }

  @SuppressLint("NotifyDataSetChanged")
  public void setList(ArrayList<MessageCallLog> items) {
    mMessageCallLogList.clear();
    mMessageCallLogList.addAll(items);

    notifyDataSetChanged();
  }

  public void addList(ArrayList<MessageCallLog> items) {
    // Insertion is reported from the old end: with 3 rows and 2 new items, rows 3 and 4 are
    // announced.
    int currentSize = mMessageCallLogList.size();
    int itemSize = items.size();
    mMessageCallLogList.addAll(items);

    notifyItemRangeInserted(currentSize, itemSize);
  }

  public void addList(MessageCallLog item) {
    mMessageCallLogList.add(item);
    notifyItemInserted(mMessageCallLogList.size() - 1);
  }

  public MessageCallLog getItem(int position) {
    return mMessageCallLogList.get(position);
  }

  public void setItem(int position, MessageCallLog item) {
    mMessageCallLogList.set(position, item);
    notifyItemChanged(position);
  }

  public void removeItem(int position) {
    mMessageCallLogList.remove(position);
    notifyItemRemoved(position);
  }

  public void clear() {
    int size = mMessageCallLogList.size();

    // An empty list sends no removal notice.
    if (size > 0) {
      mMessageCallLogList.clear();
      notifyItemRangeRemoved(0, size);
    }
  }

  /**
   * Converts a count of seconds to text by adding it to a fixed midnight date, then reading hours,
   * minutes and seconds back through the unpadded formats.
   */
  public String getDurationTime(long second) {
    try {
      Date date = DateTimeLib.convertToDateTime("2000-01-01 00:00:00");
      date.setTime(date.getTime() + (second * 1000));

      String hours = durationHourFormat.format(date);
      String minutes = durationMinutesFormat.format(date);
      String seconds = durationSecondsFormat.format(date);

      String text;
      // Under an hour, zero parts are dropped: 125 gives "2분 5초", 120 gives "2분" after trim, and 0
      // falls back to "0초".
      if (hours.equals("0")) {
        text = "";

        if (!minutes.equals("0")) {
          text = minutes + "분 ";
        }

        if (!seconds.equals("0")) {
          text = text + seconds + "초";
        } else if (text.isEmpty()) {
          text = "0초";
        }
      } else {
        // From one hour up, seconds are not shown: 3725 gives "1시 2분", and 3605 gives "1시" after
        // trim.
        text = hours + "시 ";

        if (!minutes.equals("0")) {
          text = text + minutes + "분";
        }
      }

      return text.trim();
    } catch (Exception e) {
      // Any exception during the conversion yields "-" as the duration text.
      e.printStackTrace();
      return "-";
    }
  }

  @Override
  public int getItemCount() {
    return mMessageCallLogList.size();
  }

  /**
   * Returns the same value as getItemCount.
   */
  public int getTotalCount() {
    return mMessageCallLogList.size();
  }

  /**
   * Row holder whose view fields are filled by ButterKnife.bind from the inflated row. Because
   * holders are recycled, onBindViewHolder sets every icon's visibility again for each entry.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_type) ImageView itemType;
    @BindView(R.id.item_icon_normal) ImageView itemIconNormal;
    @BindView(R.id.item_icon_050) ImageView itemIcon050;
    @BindView(R.id.item_icon_safety) ImageView itemIconSafety;
    @BindView(R.id.item_icon_name_layout) FrameLayout itemIconNameLayout;
    @BindView(R.id.item_icon_name) TextView itemIconName;
    @BindView(R.id.item_title) TextView itemTitle;
    @BindView(R.id.item_call) ImageView itemCall;
    @BindView(R.id.item_message) ImageView itemMessage;
    @BindView(R.id.item_duration) TextView itemDuration;
    @BindView(R.id.item_date) TextView itemDate;

    public ItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }
}

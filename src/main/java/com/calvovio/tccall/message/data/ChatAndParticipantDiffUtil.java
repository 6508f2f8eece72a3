/*
 * Tells RecyclerView's DiffUtil which MessageChatAndParticipant rows stay the same item (matching
 * id) and which need redrawing (changed contents).
 */
package com.calvovio.tccall.message.data;

import androidx.recyclerview.widget.DiffUtil;

public class ChatAndParticipantDiffUtil extends DiffUtil.ItemCallback<MessageChatAndParticipant> {
    @Override
    public boolean areItemsTheSame(MessageChatAndParticipant oldItem, MessageChatAndParticipant newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public boolean areContentsTheSame(MessageChatAndParticipant oldItem, MessageChatAndParticipant newItem) {
        // Contents match only when content, selection flag, update date, security and thread id
        // all agree, so a change in any one rebinds the row. oldItem.getContent() must be
        // non-null, or equals throws.
        return oldItem.getContent().equals(newItem.getContent())
                && oldItem.isSelected() == newItem.isSelected()
                && oldItem.getUpdateDate() == newItem.getUpdateDate()
                && oldItem.getSecurity() == newItem.getSecurity()
                && oldItem.getThreadId() == newItem.getThreadId();
    }
}

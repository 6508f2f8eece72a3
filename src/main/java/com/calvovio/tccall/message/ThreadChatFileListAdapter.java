/*
 * Backs a RecyclerView of attached files, where each row shows a rounded thumbnail with a delete
 * icon. The adapter owns its file list, and every mutator changes the list and then sends the
 * matching RecyclerView notification. A tap on the thumbnail and a tap on the delete icon both go
 * to the same SmsRowSelector, told apart only by the view passed along with the row's current
 * position. Thumbnail size comes from the screen width, not from the view's measured size.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;

import java.io.File;
import java.util.ArrayList;

public class ThreadChatFileListAdapter extends RecyclerView.Adapter<ThreadChatFileListAdapter.ItemViewHolder> {
    private final ArrayList<File> mFileList;

    private final SmsRowSelector mRowSelector;

    private final Context mContext;

    public ThreadChatFileListAdapter(Context context, SmsRowSelector listener){
        mFileList = new ArrayList<>();
        mContext = context;
        mRowSelector = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_chat_file_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // A null entry is skipped without binding, so the row keeps whatever views and listeners
        // the recycled holder last had.
        File row = mFileList.get(position);
        if(row == null) return;

        showMediaView(holder.itemImage, row);

        holder.itemImage.setOnClickListener((v) -> {
            // The position is read when the tap happens, not captured at bind time, so it stays
            // current after inserts or removals. It can be RecyclerView.NO_POSITION (-1) if the
            // row is already being removed.
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });

        holder.itemDelete.setOnClickListener( (v) -> {
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });

    }

    // 리스트 취득
    public ArrayList<File> getList() {
        // Returns the backing list itself, so edits made through it skip the notify calls below.
        return mFileList;
    }

    // 리스트 초기화
    public void setList(ArrayList<File> list) {
        mFileList.clear();
        mFileList.addAll(list);
        notifyDataSetChanged();
    }

    // 리스트 추가
    public void addList(ArrayList<File> list) {
        // Read before addAll so the inserted range starts at the old end. For example, 3 files
        // plus 2 new ones gives notifyItemRangeInserted(3, 2).
        int startPos = mFileList.size();
        int itemCount = list.size();
        mFileList.addAll(list);
        notifyItemRangeInserted(startPos, itemCount);
    }

    // 리스트 추가
    public void addList(File item) {
        mFileList.add(item);
        notifyItemInserted( mFileList.size() - 1);
    }

    // 아이템 취득
    public File getItem(int position) {
        return mFileList.get(position);
    }

    // 아이템 수정
    public void setItem(int position, File item) {
        mFileList.set(position, item);
        notifyItemChanged(position);
    }

    // 아이템 삭제
    public void removeItem(int position) {
        mFileList.remove(position);
        notifyItemRemoved(position);
    }

    // 초기화
    public void clear() {
        int clearCount = mFileList.size();
        // An already empty list sends no removal notice.
        if(clearCount > 0) {
            mFileList.clear();
            notifyItemRangeRemoved(0, clearCount);
        }
    }

    @Override
    public int getItemCount() {
        return mFileList.size();
    }

    private void showMediaView(ImageView imageView, File item){
        int viewWidth = 0;
        int viewHeight = 0;

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;

        // The compound assignment truncates back to int. On a screen 1080 pixels wide, the width
        // becomes 216 and the height becomes (int)(216 × 2.2) = 475, a tall box one fifth of the
        // screen wide.
        viewWidth *= 0.2f;
        viewHeight = (int)(viewWidth * 2.2f);
        // No disk cache is kept, so each bind decodes the file again at the override size.
        // FitCenter runs before the 24-pixel corner rounding, and a failed load shows the alert
        // drawable.
        Glide.with(mContext)
                .load(item)
                .transform(new FitCenter(), new RoundedCorners(24))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_loading128)
                .error(R.drawable.ic_alert128)
                .override(viewWidth, viewHeight)
                .into(imageView);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_image)
        ImageView itemImage;

        @BindView(R.id.item_delete)
        ImageView itemDelete;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

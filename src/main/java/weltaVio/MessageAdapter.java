/*
 * Shows chat messages in a RecyclerView. Each Message becomes a row whose layout depends on
 * whether its sender is "Me", and tapping a row deletes it. The adapter works directly on the list
 * passed in, so removals also change the caller's list.
 */
package weltaVio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetia.dualiplug.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {


    /**
     * View type for messages whose sender name is "Me"; these rows use the green item layout,
     * while RECIPIENT rows use the purple one.
     */
    public static final int SENDER = 0;
    public static final int RECIPIENT = 1;
    public static class ViewHolder extends RecyclerView.ViewHolder {


        public TextView mTextView;

        public ViewHolder(LinearLayout v) {
            super(v);

            // Each row layout must be a LinearLayout holding a TextView with id text. Otherwise
            // the cast fails, or mTextView is null when a row is bound.
            mTextView = (TextView) v.findViewById(R.id.text);

        }
    }

    private List<Message> messageList;

    /**
     * The context argument is not stored or used.
     */
    public MessageAdapter(Context context, List<Message> msgList) {
        messageList = msgList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == RECIPIENT) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_purple, parent, false);
            return new ViewHolder(v);
        } else {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_green, parent, false);
            return new ViewHolder(v);
        }

    }

    public void remove(int position) {
        messageList.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index onward shifted up by one and are rebound.
        notifyItemRangeChanged(position, messageList.size() - position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mTextView.setText(messageList.get(position).getMessage());
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now, not the one it was bound at; none once it is removed.
                int now = holder.getAdapterPosition();
                if (now != RecyclerView.NO_POSITION)
                    remove(now);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match is exact and case-sensitive: "me" or "Me " count as recipients, and a null
        // sender name throws.
        return (messageList.get(position).getSenderName().equals("Me")) ? SENDER : RECIPIENT;
    }
}

/*
 * Builds the device grid from the FList singleton and routes each tap back through a
 * DeviceItemInterface listener. Positions below FList's size map to FList.list() entries, and the
 * one position after them is the add tile. FList is read again on every bind and never copied
 * here. After FList changes, the caller must notify the adapter so the count and the positions
 * stay in step. The listener may be set at any time or never; each click checks it for null when
 * it fires.
 */
package com.lannomex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannomex.R;
import com.lannomex.db.Contact;
import com.lannomex.p2p.FList;
import com.lannomex.widget.HeaderView;
import com.lannomex.widget.NoteView;

/**
 * The device grid of MainActivity: one tile per FList device (name, online state, unread alarm
 * count) and, last, the tile that adds a device.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * Used only to inflate the tile layout.
     */
    Context mContext;
    /**
     * Read when a tap happens, not when a tile is bound, so setting it after binding still takes
     * effect; while it is null, taps do nothing.
     */
    DeviceItemInterface mDeviceItemInterface;

    public DeviceAdapter(Context context) {
        mContext = context;
    }

    public void setDeviceItemInterface(DeviceItemInterface deviceItemInterface) {
        mDeviceItemInterface = deviceItemInterface;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the add tile, so an empty FList still gives one tile (count 1).
        return FList.getInstance().size() + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Device tiles and the add tile share one layout and one view type. A recycled holder may
        // therefore come from either kind, which is why both bind branches set every visibility,
        // text and listener.
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_device, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // With 3 devices, positions 0-2 are devices and position 3 (equal to size) is the add
        // tile.
        if (position >= FList.getInstance().size()) {
            // the add tile
            holder.headerView.setVisibility(View.GONE);
            holder.text_state.setVisibility(View.GONE);
            // Clears any badge count left by a recycled device tile.
            holder.noteView.setCount(0);
            holder.text_name.setText(R.string.add_device);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeviceItemInterface != null) {
                        mDeviceItemInterface.onAddPress(v);
                    }
                }
            });
            // Drops a long-press listener a recycled device tile would have left, so a long press
            // here reaches no device callback.
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        final Contact contact = FList.getInstance().list().get(position);
        // A device counts as online when the server reports state 1 or it answered the LAN search,
        // so a LAN-reachable device shows online even if the server says offline.
        final boolean isOnline = contact.onLineState == 1 || contact.isLocalArea();
        holder.headerView.setVisibility(View.VISIBLE);
        holder.headerView.updateImage(contact.contactId);
        holder.text_state.setVisibility(View.VISIBLE);
        holder.text_state.setText(isOnline ? R.string.online : R.string.offline);
        holder.text_name.setText(contact.contactName);
        holder.noteView.setCount(contact.messageCount);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceItemInterface != null) {
                    // Passes the contact and isOnline captured at bind time, not a fresh read of
                    // FList.
                    mDeviceItemInterface.onNormalPress(v, isOnline, contact);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDeviceItemInterface != null) {
                    // The position is taken at press time, so it reflects moves since binding;
                    // during a removal it can be RecyclerView.NO_POSITION (-1).
                    mDeviceItemInterface.onNormalLongPress(v, isOnline, contact, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the plain click callback does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * Looks up the four subviews once per inflated tile, so binding does no findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        HeaderView headerView;
        TextView text_name;
        TextView text_state;
        NoteView noteView;

        public ViewHolder(View itemView) {
            super(itemView);
            headerView = (HeaderView) itemView.findViewById(R.id.headerView);
            text_name = (TextView) itemView.findViewById(R.id.text_name);
            text_state = (TextView) itemView.findViewById(R.id.text_state);
            noteView = (NoteView) itemView.findViewById(R.id.noteView);
        }
    }

    /**
     * Implemented by the screen that owns the grid; the long-press callback also receives the
     * tile's current adapter position.
     */
    public interface DeviceItemInterface {
        void onAddPress(View view);

        void onNormalPress(View view, boolean isOnline, Contact contact);

        void onNormalLongPress(View view, boolean isOnline, Contact contact, int position);
    }
}

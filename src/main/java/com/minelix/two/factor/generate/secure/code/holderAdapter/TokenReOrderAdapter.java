package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A cursor adapter whose rows can be moved without touching the cursor: the map sends a shown
 * position (key) to the cursor row (value) it shows. Positions missing from the map show their
 * own row. For example, after moving row 0 to position 2 the map is {0→1, 1→2, 2→0}.
 */
public abstract class TokenReOrderAdapter<VH extends RecyclerView.ViewHolder> extends TokenCursorAdapter<VH> {
    private final SparseIntArray positionMap = new SparseIntArray();
    private boolean resetMapOnCursorChange = true;

    public TokenReOrderAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    private int getCursorPosition(int position) {
        return positionMap.get(position, position);
    }

    private void setCursorPosition(int position, int cursorPosition) {
        if (position == cursorPosition) {
            positionMap.delete(position);
        } else {
            positionMap.put(position, cursorPosition);
        }
    }

    /**
     * Moves the row shown at {@code from} to {@code to}; the rows between shift by one.
     */
    public void tokenReorderItem(int from, int to) {
        if (from == to) {
            return;
        }
        int moved = getCursorPosition(from);
        if (from < to) {
            for (int p = from; p < to; p++) {
                setCursorPosition(p, getCursorPosition(p + 1));
            }
        } else {
            for (int p = from; p > to; p--) {
                setCursorPosition(p, getCursorPosition(p - 1));
            }
        }
        setCursorPosition(to, moved);
        notifyItemMoved(from, to);
    }

    public SparseIntArray getPositionOnMap() {
        return positionMap;
    }

    public void resetCursorMap() {
        positionMap.clear();
    }

    public void setResetMapOnCursorChange(boolean reset) {
        resetMapOnCursorChange = reset;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (resetMapOnCursorChange && newCursor != getTokenCursor()) {
            positionMap.clear();
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(getCursorPosition(position));
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        super.onBindViewHolder(viewHolder, getCursorPosition(position));
    }
}

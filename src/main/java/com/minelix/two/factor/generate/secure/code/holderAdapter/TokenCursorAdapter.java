/*
 * Feeds a RecyclerView from a database Cursor. Subclasses implement onBindViewHolder(VH, Cursor)
 * and receive a cursor already moved to the row. A DataSetObserver on the current cursor marks the
 * data valid or invalid and redraws the whole list when the cursor changes. swapCursor replaces
 * the cursor and returns the old one without closing it, while changeCursor replaces it and closes
 * the old one.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class TokenCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    /**
     * When false, getItemCount reports 0 and getItemId reports 0, and the int-position
     * onBindViewHolder throws.
     */
    public boolean mDataValid;
    private Cursor tokenCursor;
    /**
     * Index of the "_id" column that getItemId reads, or -1 when there is no cursor.
     */
    private int mRowIdColumn;
    private final TokenCursorAdapter<VH>.DataSetObserverNotifying dataSetObserverNotifying;

    public TokenCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.tokenCursor = cursor;
        this.mDataValid = cursor != null;
        // getColumnIndex gives -1 here when "_id" is absent, whereas swapCursor throws for a
        // missing column.
        this.mRowIdColumn = this.mDataValid ? cursor.getColumnIndex("_id") : -1;
        this.dataSetObserverNotifying = new DataSetObserverNotifying();
        // Registering here means a requery or deactivate of the first cursor updates the list,
        // just as a cursor set later through swapCursor would.
        if (this.tokenCursor != null) {
            this.tokenCursor.registerDataSetObserver(this.dataSetObserverNotifying);
        }

    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    public Context getContext() {
        return this.context;
    }

    public Cursor getTokenCursor() {
        return this.tokenCursor;
    }

    public int getItemCount() {
        // For example, after swapCursor(null) this returns 0. After swapping in a cursor with 5
        // rows it returns 5, without waiting for the observer.
        return this.mDataValid && this.tokenCursor != null ? this.tokenCursor.getCount() : 0;
    }

    public long getItemId(int position) {
        if (this.mDataValid && this.tokenCursor != null) {
            if (this.tokenCursor.moveToPosition(position)) {
                return this.tokenCursor.getLong(this.mRowIdColumn);
            }
        }

        // 0 is returned both when the data is invalid and when the cursor cannot reach the
        // position.
        return 0L;
    }


    public void setHasStableIds(boolean hasStableIds) {
        // Passes true to the superclass whatever the argument, so RecyclerView treats the ids from
        // getItemId as stable.
        super.setHasStableIds(true);
    }

    public void onBindViewHolder(VH viewHolder, int position) {
        if (!this.mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        } else if (!this.tokenCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        } else {
            this.onBindViewHolder(viewHolder, this.tokenCursor);
        }
    }

    /**
     * Use this when the adapter owns the old cursor. Swapping in the same cursor returns null, so
     * nothing is closed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = this.swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }

    }

    /**
     * Swapping to the same cursor does nothing and returns null. Otherwise the observer moves from
     * the old cursor to the new one, the whole list is refreshed and the old cursor is returned. A
     * null cursor marks the data invalid.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == this.tokenCursor) {
            return null;
        } else {
            Cursor oldCursor = this.tokenCursor;
            // The observer is removed first so that later changes to the old cursor no longer
            // redraw this list.
            if (oldCursor != null && this.dataSetObserverNotifying != null) {
                oldCursor.unregisterDataSetObserver(this.dataSetObserverNotifying);
            }

            this.tokenCursor = newCursor;
            if (newCursor != null) {
                if (this.dataSetObserverNotifying != null) {
                    newCursor.registerDataSetObserver(this.dataSetObserverNotifying);
                }

                // Unlike the constructor, this throws IllegalArgumentException for a cursor
                // without "_id". That happens after the cursor and observer are already set.
                this.mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                this.mDataValid = true;
                this.notifyDataSetChanged();
            } else {
                this.mRowIdColumn = -1;
                this.mDataValid = false;
                this.notifyDataSetChanged();
            }

            return oldCursor;
        }
    }

    public class DataSetObserverNotifying extends DataSetObserver {
        /**
         * The private constructor limits creation to the enclosing adapter, which builds exactly
         * one observer in its constructor.
         */
        private DataSetObserverNotifying() {
        }

        public void onChanged() {
            super.onChanged();
            // onChanged follows a successful requery, so the data counts as valid again and every
            // row is rebound.
            TokenCursorAdapter.this.mDataValid = true;
            TokenCursorAdapter.this.notifyDataSetChanged();
        }

        public void onInvalidated() {
            super.onInvalidated();
            TokenCursorAdapter.this.mDataValid = false;
            TokenCursorAdapter.this.notifyDataSetChanged();
        }
    }
}

/*
 * Lists manually added tokens from a database cursor, mapping each row to a TokenClass with
 * Cupboard. CreateTokenViewHolder binds each row and calls back into this adapter through
 * CreateTokenOptionEvent for refresh, copy, delete and share. Saving, deleting and sharing are
 * passed on to the TokenOptionEvent given at construction. For reordering, saveNewTokenSortOrder
 * turns the base class's position map into sort orders, saves every token and resets the map.
 */
package com.minelix.two.factor.generate.secure.code.holderAdapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.classUtils.ClipboardTokenUtil;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.clickListener.CreateTokenOptionEvent;
import com.minelix.two.factor.generate.secure.code.clickListener.MainTokenEnumType;
import com.minelix.two.factor.generate.secure.code.clickListener.TokenOptionEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.SharePrefUtil;

import java.util.List;
import java.util.TreeSet;

import nl.qbusict.cupboard.CupboardFactory;

public class ManuallyTokenAdapter extends TokenReOrderAdapter<CreateTokenViewHolder> implements CreateTokenOptionEvent {


    private final Context context;

    private final TokenOptionEvent tokenOptionEvent;
    private final LayoutInflater inflater;
    /**
     * Passed to every holder on bind.
     */
    private final TreeSet<Long> treeSetNoAppIconCatch = new TreeSet<>();


    public ManuallyTokenAdapter(Context context, TokenOptionEvent tokenOptionEvent, Cursor cursor) {
        super(context, cursor);
        setResetMapOnCursorChange(false);
        this.context = context;
        this.tokenOptionEvent = tokenOptionEvent;
        // The inflater comes from the constructor's context and builds every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @NonNull
    @Override
    public CreateTokenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CreateTokenViewHolder(inflater.inflate(R.layout.manually_token_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CreateTokenViewHolder holder, @NonNull Cursor cursor) {
        holder.showBindData(context, getToken(cursor), this, treeSetNoAppIconCatch, tokenOptionEvent);
    }

    public TokenClass getToken(@NonNull final Cursor cursor) {
        // Reads the row the cursor currently points at.
        return CupboardFactory.cupboard().withCursor(cursor).get(TokenClass.class);
    }

    @Override
    public void onNewOTPRequested(@NonNull final TokenClass tc) {
        // Advances the counter and saves it, so the holder then shows the code for the new count.
        tc.increment();
        tokenOptionEvent.saveToken(tc);
    }

    @Override
    public void setHiddenState(@NonNull final TokenClass tc, final int adapterPosition, final boolean isHidden) {
        tc.setHidden(isHidden);
        tokenOptionEvent.saveToken(tc);
        // Redraws the row; the next bind applies the hidden state and clears it again.
        notifyItemChanged(adapterPosition);
    }


    /*clipboard_copy*/
    @Override
    public void copyToClipboard(@NonNull TokenClass tc, int adapterPosition) {
        String code = tc.getCode();
        // For TOTP, when getTimeRemaining() is below 4000, the next code is copied instead of the
        // current one.
        if (tc.getType() == MainTokenEnumType.TOTP && tc.getTimeRemaining() < 4000) {
            code = tc.getNextCode();
        }
        ClipboardTokenUtil.copyToClipBoards(context, tc.getLabel(), code);
    }

    @Override
    public void confirmDelete(@NonNull Context context, TokenClass mToken, int adapterPosition) {
        final String name = TextUtils.isEmpty(mToken.getIssuer()) ? mToken.getLabel() : mToken.getIssuer();

        Dialog deleteItemDialog = new Dialog(context);

        deleteItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteItemDialog.setContentView(R.layout.delete_token_dialog);

        deleteItemDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        deleteItemDialog.setCancelable(true);

        TextView tvNo = deleteItemDialog.findViewById(R.id.linNo);
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItemDialog.dismiss();
            }
        });

        TextView tvYes = deleteItemDialog.findViewById(R.id.linYes);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes through the listener, then removes the row at the position passed when
                // the dialog was opened.
                tokenOptionEvent.deleteToken(mToken);
                notifyItemRemoved(adapterPosition);
                // When getTokenCount() returns 1 at this point, the rate-dialog preference is set
                // to false.
                if (getTokenCount() == 1) {
                    SharePrefUtil.getInstance().putBoolean("isRateDialogShowKey", false);
                }

                deleteItemDialog.dismiss();

            }
        });


        deleteItemDialog.show();

    }

    @Override
    public void share(Context context, TokenClass mToken, int mAdapterPosition) {
        // Share does nothing when no listener was supplied.
        if (tokenOptionEvent != null) {
            tokenOptionEvent.shareToken(mToken);
        }
    }

    public int getTokenCount() {
        // Returns 0 when no cursor is set.
        if (getTokenCursor() == null) {
            return 0;
        }
        return getTokenCursor().getCount();
    }

    public TokenClass getToken(int i) {
        Cursor cursor = getTokenCursor();
        if (cursor == null) return null;
        // Moves the shared cursor and leaves it at row i.
        cursor.moveToPosition(i);
        return CupboardFactory.cupboard().withCursor(cursor).get(TokenClass.class);
    }

    /**
     * For each row i, finds the map key whose value is i and stores that key as the sort order, or
     * keeps i if none. With map {0→2, 2→0} and three rows, rows get sort orders 2, 1 and 0.
     * Returns the row count, or 0 with no cursor.
     */
    public int saveNewTokenSortOrder() {
        final SparseIntArray newMap = getPositionOnMap();
        final Cursor cursor = getTokenCursor();
        int i = 0;
        if (cursor != null) {
            // Rewinds the cursor, which getToken(int) may have left at another row.
            cursor.moveToFirst();
            List<TokenClass> codes = CupboardFactory.cupboard().withCursor(cursor).list(TokenClass.class);
            for (TokenClass code : codes) {
                int idx = newMap.indexOfValue(i);
                code.setSortOrder(idx == -1 ? i : newMap.keyAt(idx));
                ++i;
            }
            // Saving runs after every sort order is set, so the listener never sees half-updated
            // rows.
            for (TokenClass code : codes) {
                tokenOptionEvent.saveToken(code);
            }
            // The map is cleared only after the new orders are saved.
            resetCursorMap();
        }
        return i;
    }


}

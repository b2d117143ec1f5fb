/*
 * Callbacks a token row uses to hand actions to its adapter. Every action except onNewOTPRequested
 * also passes the row's adapter position, so the adapter knows which row the action came from.
 */
package com.minelix.two.factor.generate.secure.code.clickListener;

import android.content.Context;

import androidx.annotation.NonNull;

import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;

/**
 * Actions a token row asks of its adapter.
 */
public interface CreateTokenOptionEvent {
    void onNewOTPRequested(@NonNull TokenClass tc);

    void setHiddenState(@NonNull TokenClass tc, int adapterPosition, boolean isHidden);

    void copyToClipboard(@NonNull TokenClass tc, int adapterPosition);

    void confirmDelete(@NonNull Context context, TokenClass mToken, int adapterPosition);

    void share(Context context, TokenClass mToken, int adapterPosition);
}

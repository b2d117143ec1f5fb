package com.minelix.two.factor.generate.secure.code.clickListener;

import androidx.annotation.NonNull;

/**
 * Asks the token list to include (true) or leave out (false) the hidden tokens.
 */
public interface TokenHideOpEvent {
    void onToggleHiddenItems(@NonNull Boolean newShowHiddenItems);
}

package com.minelix.two.factor.generate.secure.code.clickListener;

import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;

/**
 * Actions on stored tokens that the token list hands to its owner (HomeFragment).
 */
public interface TokenOptionEvent {
    void shareToken(TokenClass tc);

    void saveToken(TokenClass tc);

    void deleteToken(TokenClass tc);
}

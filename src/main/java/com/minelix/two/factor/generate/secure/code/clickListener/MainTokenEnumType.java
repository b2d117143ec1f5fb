package com.minelix.two.factor.generate.secure.code.clickListener;

/**
 * The two one-time password kinds: time based (RFC 6238) and counter based (RFC 4226).
 */
public enum MainTokenEnumType {
    TOTP, HOTP
}

/*
 * Represents one one-time-password account. The Uri constructor parses and validates an otpauth
 * URI into fields, generateCode computes codes from the decoded secret, and toUri rebuilds the
 * URI. Cupboard maps the annotated fields to columns and fills them through the empty constructor,
 * while the Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * TOTP uses the current time step as its moving factor; HOTP uses the stored counter, which
 * increment advances.
 */
package com.minelix.two.factor.generate.secure.code.classUtils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.minelix.two.factor.generate.secure.code.clickListener.MainTokenEnumType;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import nl.qbusict.cupboard.annotation.Column;

import org.apache.commons.codec.binary.Base32;

/**
 * One OTP account, stored by Cupboard in the "TokenClass" table and built from an otpauth URI:
 * otpauth://totp|hotp/[issuer:]label?secret=BASE32&issuer=..&algorithm=..&digits=..&period=..&counter=..&icon=..
 * Codes follow RFC 4226 (HOTP) and RFC 6238 (TOTP). toString() gives the URI with the icon, which
 * is what backups and restores carry.
 */
public class TokenClass implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Base32 BASE32 = new Base32();

    /**
     * Null until the row has been stored; the Parcel form writes a presence byte before it.
     */
    @Column("_id")
    private Long mId;
    @Column("issuer_int")
    public String mIssuerInt;
    @Column("issuer_ext")
    public String mIssuerExt;
    @Column("label")
    public String mLabel;
    @Column("icon")
    private String mIcon;
    @Column("type")
    private MainTokenEnumType mType;
    @Column("algo")
    private String mAlgorithm;
    /**
     * Raw key bytes, decoded from base32 when the URI is parsed and re-encoded by getSecret.
     */
    @Column("secret")
    private byte[] mSecret;
    @Column("digits")
    private int mDigits;
    @Column("counter")
    private long mCounter;
    /**
     * Seconds per TOTP step. For HOTP tokens it is ignored by equals, by toUri and by the timing
     * methods.
     */
    @Column("period")
    public int mPeriod;
    @Column("hidden")
    private boolean mHidden;
    @Column("sortOrder")
    private int mSortOrder;

    /**
     * For Cupboard, which fills the fields from a row.
     */
    public TokenClass() {
    }

    public TokenClass(String uri) throws MalformTokenExcept {
        // A null string parses as an empty URI, which fails the scheme check with
        // MalformTokenExcept rather than a NullPointerException.
        this(Uri.parse(uri == null ? "" : uri));
    }

    public TokenClass(Uri uri) throws MalformTokenExcept {
        if (uri.getScheme() == null || !uri.getScheme().equalsIgnoreCase("otpauth")) {
            throw new MalformTokenExcept("Invalid scheme: " + uri);
        }
        // The authority is compared in lower case, so TOTP and totp both pass.
        String authority = uri.getAuthority() == null ? "" : uri.getAuthority().toLowerCase(Locale.US);
        if (authority.equals("totp")) {
            mType = MainTokenEnumType.TOTP;
        } else if (authority.equals("hotp")) {
            mType = MainTokenEnumType.HOTP;
        } else {
            throw new MalformTokenExcept("Invalid type: " + uri.getAuthority());
        }

        // "/Issuer:label" or "/label"
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // Only the first colon splits the path, e.g. /Example:alice:work gives issuer Example and
        // label alice:work.
        int colon = path.indexOf(':');
        if (colon >= 0) {
            mIssuerExt = path.substring(0, colon).trim();
            mLabel = path.substring(colon + 1).trim();
        } else {
            mLabel = path.trim();
        }
        // The issuer from the query is kept apart from the path prefix; getIssuer prefers it when
        // present.
        mIssuerInt = uri.getQueryParameter("issuer");

        String algo = uri.getQueryParameter("algorithm");
        // Example: algorithm=sha256 becomes SHA256, and a missing or empty value defaults to SHA1.
        // The three accepted names later form the JCA Mac names HmacSHA1, HmacSHA256 and
        // HmacSHA512.
        mAlgorithm = algo == null || algo.isEmpty() ? "SHA1" : algo.toUpperCase(Locale.US);
        if (!mAlgorithm.equals("SHA1") && !mAlgorithm.equals("SHA256") && !mAlgorithm.equals("SHA512")) {
            throw new MalformTokenExcept("Invalid algorithm: " + algo);
        }

        try {
            // Missing or empty numbers take the defaults of 6 digits, period 30 and counter 0;
            // text that is not a number becomes MalformTokenExcept.
            mDigits = parseInt(uri.getQueryParameter("digits"), 6);
            mPeriod = parseInt(uri.getQueryParameter("period"), 30);
            String counter = uri.getQueryParameter("counter");
            mCounter = counter == null || counter.isEmpty() ? 0 : Long.parseLong(counter);
        } catch (NumberFormatException e) {
            throw new MalformTokenExcept("Invalid number in " + uri, e);
        }
        // Limiting digits to 6..8 also keeps 10^digits within int range in generateCode.
        if (mDigits < 6 || mDigits > 8) {
            throw new MalformTokenExcept("Invalid digits: " + mDigits);
        }
        if (mPeriod <= 0) {
            throw new MalformTokenExcept("Invalid period: " + mPeriod);
        }
        if (mCounter < 0) {
            throw new MalformTokenExcept("Invalid counter: " + mCounter);
        }

        // Decoding happens after the cheaper checks; a decoded secret with no bytes is rejected.
        mSecret = base32Decode(uri.getQueryParameter("secret"));
        if (mSecret.length == 0) {
            throw new MalformTokenExcept("Missing secret");
        }

        String icon = uri.getQueryParameter("icon");
        // An empty icon is stored as null, so toUri leaves it out and getStrIcon returns an empty
        // string.
        mIcon = icon == null || icon.isEmpty() ? null : icon;
    }

    private static int parseInt(String value, int def) {
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }

    /**
     * RFC 4648 base32, upper or lower case; spaces, dashes and '=' padding are skipped.
     */
    static byte[] base32Decode(String text) throws MalformTokenExcept {
        if (text == null) {
            throw new MalformTokenExcept("Missing secret");
        }
        // Spaces, dashes and '=' are removed after upper-casing, e.g. "jbsw y3dp-ehpk 3pxp=="
        // becomes "JBSWY3DPEHPK3PXP" before the alphabet check.
        String clean = text.toUpperCase(Locale.US).replaceAll("[\\s=-]", "");
        if (!BASE32.isInAlphabet(clean)) {
            throw new MalformTokenExcept("Invalid secret: " + text);
        }
        return BASE32.decode(clean);
    }

    /**
     * RFC 4226: HMAC of the 8-byte big-endian counter, dynamic truncation, modulo 10^digits.
     */
    private String generateCode(long counter) {
        try {
            Mac mac = Mac.getInstance("Hmac" + mAlgorithm);
            mac.init(new SecretKeySpec(mSecret, "Hmac" + mAlgorithm));
            // The counter is fed to the HMAC as 8 big-endian bytes.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            // The offset is the low 4 bits of the last hash byte, 0..15, so offset + 3 stays
            // inside even the 20-byte SHA1 hash.
            int offset = hash[hash.length - 1] & 0xf;
            // Masking the top byte with 0x7f clears the sign bit, so binary is a non-negative
            // 31-bit value.
            int binary = ((hash[offset] & 0x7f) << 24)
                    | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8)
                    | (hash[offset + 3] & 0xff);
            int mod = 1;
            for (int i = 0; i < mDigits; i++) {
                mod *= 10;
            }
            // Example with 6 digits: mod is 1000000, so binary 1234567890 gives 567890, and a
            // remainder of 42 is padded to 000042.
            return String.format(Locale.US, "%0" + mDigits + "d", binary % mod);
        } catch (GeneralSecurityException | RuntimeException e) {
            Utils.logError(e);
            return null;
        }
    }

    /**
     * RFC 6238 time step: whole periods since the epoch.
     */
    private long timeStep() {
        // Integer division, e.g. 59 seconds after the epoch with period 30 is step 1.
        return System.currentTimeMillis() / 1000 / mPeriod;
    }

    public String getCode() {
        return generateCode(mType == MainTokenEnumType.TOTP ? timeStep() : mCounter);
    }

    public String getNextCode() {
        // Returns the code for the following TOTP step or the next HOTP counter without changing
        // any state.
        return generateCode(mType == MainTokenEnumType.TOTP ? timeStep() + 1 : mCounter + 1);
    }

    /**
     * Milliseconds left in the current TOTP period; 0 for HOTP.
     */
    public long getTimeRemaining() {
        if (mType != MainTokenEnumType.TOTP) {
            return 0;
        }
        // Computed in long. Example: with period 30 and 12000 ms into the period, 30000 - 12000
        // leaves 18000 ms.
        long periodMs = mPeriod * 1000L;
        return periodMs - System.currentTimeMillis() % periodMs;
    }

    /**
     * Elapsed part of the current TOTP period on a 0..1000 scale; 0 for HOTP.
     */
    public int getProgress() {
        if (mType != MainTokenEnumType.TOTP) {
            return 0;
        }
        long periodMs = mPeriod * 1000L;
        // Example: 12000 ms into a 30000 ms period gives 12000 * 1000 / 30000 = 400.
        return (int) (System.currentTimeMillis() % periodMs * 1000 / periodMs);
    }

    /**
     * Moves an HOTP token to its next counter value.
     */
    public void increment() {
        // TOTP tokens are left unchanged, since their moving factor comes from the clock.
        if (mType == MainTokenEnumType.HOTP) {
            mCounter++;
        }
    }

    /**
     * The URI of this token. The icon is an app-only parameter, so it is added only on request
     * (backups); the plain form is what other authenticators read from the QR code.
     */
    public Uri toUri(boolean withIcon) {
        // Issuer and label are percent-encoded here and passed to encodedPath, so a colon inside
        // either is written as %3A and cannot be mistaken for the issuer separator.
        String path = "/" + (mIssuerExt != null ? Uri.encode(mIssuerExt) + ":" : "") + Uri.encode(mLabel == null ? "" : mLabel);
        Uri.Builder builder = new Uri.Builder()
                .scheme("otpauth")
                .authority(mType.name().toLowerCase(Locale.US))
                .encodedPath(path)
                .appendQueryParameter("secret", getSecret());
        if (mIssuerInt != null) {
            builder.appendQueryParameter("issuer", mIssuerInt);
        }
        builder.appendQueryParameter("algorithm", mAlgorithm)
                .appendQueryParameter("digits", String.valueOf(mDigits));
        // Only the parameter that matches the type is written: period for TOTP, counter for HOTP.
        if (mType == MainTokenEnumType.TOTP) {
            builder.appendQueryParameter("period", String.valueOf(mPeriod));
        } else {
            builder.appendQueryParameter("counter", String.valueOf(mCounter));
        }
        if (withIcon && mIcon != null) {
            builder.appendQueryParameter("icon", mIcon);
        }
        return builder.build();
    }

    @NonNull
    @Override
    public String toString() {
        return toUri(true).toString();
    }

    /**
     * Two tokens are the same account when everything but the database id, the HOTP counter,
     * the hidden flag and the sort order matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TokenClass)) {
            return false;
        }
        TokenClass t = (TokenClass) o;
        // The period is compared only for TOTP; for HOTP tokens it plays no part.
        return mType == t.mType
                && mDigits == t.mDigits
                && (mType == MainTokenEnumType.HOTP || mPeriod == t.mPeriod)
                && CommonTokenUtil.equals(mIssuerInt, t.mIssuerInt)
                && CommonTokenUtil.equals(mIssuerExt, t.mIssuerExt)
                && CommonTokenUtil.equals(mLabel, t.mLabel)
                && CommonTokenUtil.equals(mIcon, t.mIcon)
                && CommonTokenUtil.equals(mAlgorithm, t.mAlgorithm)
                && Arrays.equals(mSecret, t.mSecret);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, and compares the secret by content,
        // so equal tokens always get equal hashes.
        return Arrays.hashCode(new Object[]{mType, mIssuerInt, mIssuerExt, mLabel, mAlgorithm, Arrays.hashCode(mSecret)});
    }

    public Long getDatabaseId() {
        return mId;
    }

    public void setDatabaseId(long id) {
        mId = id;
    }

    public MainTokenEnumType getType() {
        return mType;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The issuer query parameter, or the one before the colon in the path when that is missing.
     */
    public String getIssuer() {
        return mIssuerInt != null ? mIssuerInt : mIssuerExt;
    }

    public String getStrIcon() {
        return mIcon == null ? "" : mIcon;
    }

    public String getSecret() {
        // Re-encodes the raw key as base32 with the '=' padding removed, the form toUri writes.
        return BASE32.encodeAsString(mSecret).replace("=", "");
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    public int getDigits() {
        return mDigits;
    }

    public int getIntervalSec() {
        return mPeriod;
    }

    public long getCounter() {
        return mCounter;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Reads in the same order writeToParcel writes: a presence byte before the id, and the type as
     * its enum name.
     */
    protected TokenClass(Parcel in) {
        mId = in.readByte() == 0 ? null : in.readLong();
        mIssuerInt = in.readString();
        mIssuerExt = in.readString();
        mLabel = in.readString();
        mIcon = in.readString();
        mType = MainTokenEnumType.valueOf(in.readString());
        mAlgorithm = in.readString();
        mSecret = in.createByteArray();
        mDigits = in.readInt();
        mCounter = in.readLong();
        mPeriod = in.readInt();
        mHidden = in.readByte() != 0;
        mSortOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(mId);
        }
        dest.writeString(mIssuerInt);
        dest.writeString(mIssuerExt);
        dest.writeString(mLabel);
        dest.writeString(mIcon);
        // Written by name and read back with valueOf, so renaming an enum constant breaks reading
        // parcels written before the change.
        dest.writeString(mType.name());
        dest.writeString(mAlgorithm);
        dest.writeByteArray(mSecret);
        dest.writeInt(mDigits);
        dest.writeLong(mCounter);
        dest.writeInt(mPeriod);
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeInt(mSortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TokenClass> CREATOR = new Creator<TokenClass>() {
        @Override
        public TokenClass createFromParcel(Parcel in) {
            return new TokenClass(in);
        }

        @Override
        public TokenClass[] newArray(int size) {
            return new TokenClass[size];
        }
    };
}

/*
 * Decodes the export's base64 payload and walks its protobuf fields by hand. It rebuilds each
 * account as an otpauth URI and posts the URIs on the bus only after all of them have decoded. Any
 * scheme, base64, wire-type, UTF-8 or range error becomes an EncodingException. An export without
 * accounts is also rejected.
 */
package com.minelix.two.factor.generate.secure.code.googleImport;

import android.net.Uri;
import android.util.Base64;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import com.minelix.two.factor.generate.secure.code.classUtils.CodeTokenEvent;
import com.minelix.two.factor.generate.secure.code.commonClass.AppMainClass;

import org.apache.commons.codec.binary.Base32;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "Transfer accounts" export of Google Authenticator:
 * otpauth-migration://offline?data=BASE64, where the data is a MigrationPayload protobuf message
 * (field 1: repeated OtpParameters {1 secret bytes, 2 name, 3 issuer, 4 algorithm, 5 digits,
 * 6 type, 7 counter}). Each account is turned into an otpauth:// URI and posted on the bus as a
 * CodeTokenEvent, the same way a scanned single QR code reaches Home.
 */
public class GoogleAuthInfo {

    /**
     * Indexed by the exported algorithm value; the unspecified value 0 is read as SHA1, so 0 and 1
     * both give SHA1 and 2 gives SHA256.
     */
    private static final String[] ALGORITHMS = {"SHA1", "SHA1", "SHA256", "SHA512", "MD5"};
    /**
     * Indexed by the exported digits value: 0 (unspecified) and 1 give 6 and 2 gives 8. Other
     * values fail the range check.
     */
    private static final int[] DIGITS = {6, 6, 8};

    /**
     * The whole export is decoded before anything is posted, so a malformed export adds no token.
     */
    public static void parseExportUri(String exportUri) throws EncodingException {
        List<String> tokenUris = decodeExportUri(exportUri);
        for (String tokenUri : tokenUris) {
            // URIs are posted in the order the accounts appear in the payload.
            AppMainClass.getBus().post(new CodeTokenEvent(tokenUri));
        }
    }

    private static List<String> decodeExportUri(String exportUri) throws EncodingException {
        Uri uri = Uri.parse(exportUri);
        // Both the scheme and the host must match exactly; any other URI, including an ordinary
        // otpauth one, is rejected here.
        if (!"otpauth-migration".equals(uri.getScheme()) || !"offline".equals(uri.getHost())) {
            throw new EncodingException("Not a Google Authenticator export: " + uri.getScheme());
        }
        String data = uri.getQueryParameter("data");
        if (data == null || data.isEmpty()) {
            throw new EncodingException("The export holds no data");
        }
        byte[] payload;
        try {
            // getQueryParameter turns an unescaped '+' into a space; base64 needs it back.
            payload = Base64.decode(data.replace(' ', '+'), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new EncodingException(e);
        }
        List<String> tokenUris = new ArrayList<>();
        try {
            CodedInputStream in = CodedInputStream.newInstance(payload);
            int tag;
            // readTag returns 0 at the end of the payload, which ends the loop.
            while ((tag = in.readTag()) != 0) {
                // Field 1 holds one account per occurrence; every other field is skipped, so extra
                // fields do not stop the import.
                if (WireFormat.getTagFieldNumber(tag) == 1) {
                    expectType(tag, WireFormat.WIRETYPE_LENGTH_DELIMITED);
                    tokenUris.add(readOtpParameters(in.readByteArray()));
                } else {
                    in.skipField(tag);
                }
            }
        } catch (EncodingException e) {
            throw e;
        } catch (IOException e) {
            throw new EncodingException(e);
        }
        // An empty list is an error rather than a silent no-op, so the caller always learns that
        // nothing was imported.
        if (tokenUris.isEmpty()) {
            throw new EncodingException("The export holds no accounts");
        }
        return tokenUris;
    }

    private static String readOtpParameters(byte[] message) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(message);
        byte[] secret = null;
        String name = "";
        String issuer = "";
        int algorithm = 0;
        int digits = 0;
        int type = 0;
        long counter = 0;
        int tag;
        // Fields may come in any order; a repeated field keeps its last value, and fields that are
        // never set keep the defaults above.
        while ((tag = in.readTag()) != 0) {
            switch (WireFormat.getTagFieldNumber(tag)) {
                case 1:
                    expectType(tag, WireFormat.WIRETYPE_LENGTH_DELIMITED);
                    secret = in.readByteArray();
                    break;
                case 2:
                    expectType(tag, WireFormat.WIRETYPE_LENGTH_DELIMITED);
                    // readStringRequireUtf8 throws on invalid UTF-8, and the caller turns that
                    // into an EncodingException.
                    name = in.readStringRequireUtf8();
                    break;
                case 3:
                    expectType(tag, WireFormat.WIRETYPE_LENGTH_DELIMITED);
                    issuer = in.readStringRequireUtf8();
                    break;
                case 4:
                    expectType(tag, WireFormat.WIRETYPE_VARINT);
                    algorithm = in.readEnum();
                    break;
                case 5:
                    expectType(tag, WireFormat.WIRETYPE_VARINT);
                    digits = in.readEnum();
                    break;
                case 6:
                    expectType(tag, WireFormat.WIRETYPE_VARINT);
                    type = in.readEnum();
                    break;
                case 7:
                    expectType(tag, WireFormat.WIRETYPE_VARINT);
                    // The counter is read even for TOTP accounts, but it is written into the URI
                    // only for HOTP.
                    counter = in.readInt64();
                    break;
                default:
                    in.skipField(tag);
            }
        }
        if (secret == null || secret.length == 0) {
            throw new EncodingException("An account has no secret");
        }
        // This check keeps the ALGORITHMS and DIGITS lookups below from going out of bounds. For
        // example, algorithm 5 or digits 3 is rejected here rather than throwing an index
        // exception.
        if (algorithm < 0 || algorithm >= ALGORITHMS.length || digits < 0 || digits >= DIGITS.length || type < 0 || type > 2) {
            throw new EncodingException("Unknown algorithm, digits or type: " + algorithm + "/" + digits + "/" + type);
        }
        // Type 1 is HOTP; 2 and the unspecified 0 are TOTP, the only time step Google uses being 30 s.
        boolean hotp = type == 1;
        // The label is "issuer:account" unless the exported name already carries the issuer.
        String label = issuer.isEmpty() || name.startsWith(issuer + ":") ? name : issuer + ":" + name;
        // appendPath and appendQueryParameter percent-encode their values, so spaces or symbols in
        // the label or issuer stay intact in the URI.
        Uri.Builder builder = new Uri.Builder()
                .scheme("otpauth")
                .authority(hotp ? "hotp" : "totp")
                .appendPath(label)
                .appendQueryParameter("secret", new Base32().encodeAsString(secret).replace("=", ""));
        if (!issuer.isEmpty()) {
            builder.appendQueryParameter("issuer", issuer);
        }
        builder.appendQueryParameter("algorithm", ALGORITHMS[algorithm])
                .appendQueryParameter("digits", String.valueOf(DIGITS[digits]));
        if (hotp) {
            builder.appendQueryParameter("counter", String.valueOf(counter));
        } else {
            builder.appendQueryParameter("period", "30");
        }
        return builder.build().toString();
    }

    /**
     * A field arriving with the wrong wire type would desynchronise the reads that follow, so it
     * fails at once and names the field number.
     */
    private static void expectType(int tag, int wireType) throws EncodingException {
        if (WireFormat.getTagWireType(tag) != wireType) {
            throw new EncodingException("Unexpected wire type in field " + WireFormat.getTagFieldNumber(tag));
        }
    }
}

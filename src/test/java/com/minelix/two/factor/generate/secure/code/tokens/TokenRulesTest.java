/*
 * Checks how TokenClass parses otpauth URIs, comparing its codes with TokensTest.reference. HOTP
 * codes are checked for three algorithms at counters 5 and 6 with 8 digits, then the defaults of a
 * bare TOTP URI, a list of URIs that must raise MalformTokenExcept, and a round trip through the
 * backup string form, including what equals compares.
 */
package com.minelix.two.factor.generate.secure.code.tokens;

import static com.minelix.two.factor.generate.secure.code.tokens.TokensTest.RFC_SECRET;
import static com.minelix.two.factor.generate.secure.code.tokens.TokensTest.reference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.minelix.two.factor.generate.secure.code.classUtils.MalformTokenExcept;
import com.minelix.two.factor.generate.secure.code.classUtils.TokenClass;
import com.minelix.two.factor.generate.secure.code.clickListener.MainTokenEnumType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The otpauth URI rules of TokenClass: algorithms, defaults, what is refused, and backups. */
@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {

    @Test
    public void algorithmsAndDigitsFollowTheUri() throws Exception {
        // Lower-case secret and algorithm names must be accepted; getNextCode gives the code for
        // the following counter, here 6.
        for (String algo : new String[]{"SHA1", "SHA256", "SHA512"}) {
            TokenClass tc = new TokenClass("otpauth://hotp/x?secret=" + RFC_SECRET.toLowerCase()
                    + "&algorithm=" + algo.toLowerCase() + "&digits=8&counter=5");
            assertEquals(reference(algo, 5, 8), tc.getCode());
            assertEquals(reference(algo, 6, 8), tc.getNextCode());
        }
        // defaults: TOTP, SHA1, 6 digits, 30 s; issuer from the path when no parameter
        TokenClass tc = new TokenClass("otpauth://totp/Acme:joe?secret=" + RFC_SECRET);
        assertEquals(MainTokenEnumType.TOTP, tc.getType());
        assertEquals("Acme", tc.getIssuer());
        assertEquals(6, tc.getCode().length());
        // With the default 30 s period the time left lies between 1 and 30000 ms and the progress
        // between 0 and 999.
        long left = tc.getTimeRemaining();
        assertTrue(left > 0 && left <= 30000);
        assertTrue(tc.getProgress() >= 0 && tc.getProgress() < 1000);
    }

    @Test
    public void malformedUrisAreRefused() {
        // Refused in turn: wrong scheme, unknown type, missing or empty secret, a secret with a
        // character outside base32, MD5, 4 digits, a zero period, and a negative or non-numeric
        // counter.
        String[] bad = {
                "https://totp/x?secret=" + RFC_SECRET,
                "otpauth://motp/x?secret=" + RFC_SECRET,
                "otpauth://totp/x",
                "otpauth://totp/x?secret=",
                "otpauth://totp/x?secret=ABC1",
                "otpauth://totp/x?secret=" + RFC_SECRET + "&algorithm=MD5",
                "otpauth://totp/x?secret=" + RFC_SECRET + "&digits=4",
                "otpauth://totp/x?secret=" + RFC_SECRET + "&period=0",
                "otpauth://hotp/x?secret=" + RFC_SECRET + "&counter=-1",
                "otpauth://hotp/x?secret=" + RFC_SECRET + "&counter=ten",
        };
        for (String uri : bad) {
            try {
                new TokenClass(uri);
                // fail throws an AssertionError, which the catch below does not take, so an
                // accepted URI fails the test.
                fail("accepted " + uri);
            } catch (MalformTokenExcept expected) {
            }
        }
    }

    @Test
    public void backupFormKeepsIconAndCounterButSameAccountIgnoresCounter() throws Exception {
        TokenClass tc = new TokenClass("otpauth://hotp/My%20Site:me?secret=" + RFC_SECRET
                + "&issuer=My%20Site&counter=7&icon=imageicon_github");
        // Advances the counter from 7 to 8; toString keeps counter and icon, while toUri(false)
        // leaves the icon out.
        tc.increment();
        String backup = tc.toString();
        assertTrue(backup, backup.contains("counter=8") && backup.contains("icon=imageicon_github"));
        assertFalse(tc.toUri(false).toString().contains("icon="));
        TokenClass restored = new TokenClass(backup);
        assertEquals(tc.getCode(), restored.getCode());
        // The percent-encoded issuer comes back decoded.
        assertEquals("My Site", restored.getIssuer());
        assertEquals(tc, restored);
        // equals ignores the counter, since counter 0 still matches, but compares the icon.
        assertEquals(tc, new TokenClass(backup.replace("counter=8", "counter=0")));
        assertFalse(tc.equals(new TokenClass(backup.replace("icon=imageicon_github", "icon=imageicon_google"))));
    }
}

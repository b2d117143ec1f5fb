/*
 * Checks the help center. Each of the six question rows opens the answer screen with only its own
 * answer block visible. The guide link inside an answer and the contact rows start the expected
 * screen or mail chooser. Started activities are recorded rather than run, so each answer screen
 * is built from the captured intent.
 */
package com.minelix.two.factor.generate.secure.code.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.minelix.two.factor.generate.secure.code.R;
import com.minelix.two.factor.generate.secure.code.mainScreen.FAQAnsScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.HelpCenterScreen;
import com.minelix.two.factor.generate.secure.code.mainScreen.TwoFactorAuthSocialScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {
    /**
     * QUESTIONS and ANSWERS are paired by index: the answer screen opened from QUESTIONS[i] must
     * show ANSWERS[i] and hide the others, so both arrays must keep the same order and length.
     */
    private static final int[] QUESTIONS = {R.id.layWhatAuthApp, R.id.layHowAddAccApp, R.id.layHowManyAccAddApp,
            R.id.layWhatIsTwoFAAcc, R.id.layBenefitsTwoFAAcc, R.id.layHowToEnableTwoFAAcc};
    private static final int[] ANSWERS = {R.id.llQue1, R.id.llQue2, R.id.llQue3, R.id.llQue4, R.id.llQue5, R.id.llQue6};

    /**
     * Asserts the click leads to FAQAnsScreen before building it, so a row that opens something
     * else fails here on the class name rather than later on a view lookup.
     */
    private static FAQAnsScreen openAnswer(HelpCenterScreen help, int question) {
        help.findViewById(question).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(FAQAnsScreen.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FAQAnsScreen.class, next).setup().get();
    }

    @Test
    public void eachQuestionShowsOnlyItsOwnAnswer() {
        HelpCenterScreen help = Robolectric.buildActivity(HelpCenterScreen.class).setup().get();
        for (int q = 0; q < QUESTIONS.length; q++) {
            FAQAnsScreen faq = openAnswer(help, QUESTIONS[q]);
            for (int a = 0; a < ANSWERS.length; a++) {
                // The message names the question and block so a failure tells which pairing broke;
                // six questions by six blocks gives 36 checks.
                assertEquals("question " + q + ", block " + a, a == q ? View.VISIBLE : View.GONE,
                        faq.findViewById(ANSWERS[a]).getVisibility());
            }
        }
    }

    @Test
    public void answerGuideLinkAndContactRowsWork() {
        HelpCenterScreen help = Robolectric.buildActivity(HelpCenterScreen.class).setup().get();
        FAQAnsScreen faq = openAnswer(help, R.id.layHowToEnableTwoFAAcc);
        TextView guideLink = faq.findViewById(R.id.faq_que6_ans2Txt);
        assertEquals(faq.getString(R.string.faq_que6_ans2), guideLink.getText().toString());
        guideLink.performClick();
        assertEquals(TwoFactorAuthSocialScreen.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());

        faq.findViewById(R.id.tvContactUs).performClick();
        // The contact row starts a chooser, so the mail intent is unwrapped from its EXTRA_INTENT
        // extra.
        Intent mail = shadowOf(faq).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The help screen's own contact card builds a separate mail whose body holds the issue
        // prompt.
        help.findViewById(R.id.cardContactUs).performClick();
        mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Write your issue here"));
    }
}

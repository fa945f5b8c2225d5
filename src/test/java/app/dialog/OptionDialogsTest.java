/*
 * Calls the seven-argument showOptionDialog from its own thread, since the call waits for an
 * answer, and checks that the fourth argument becomes the pane's message type and the fifth its
 * option type. It then answers OK and expects that value returned.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.junit.Test;

import support.Ui;

public class OptionDialogsTest {

    @Test
    public void theSevenArgumentOverloadTakesMessageTypeBeforeOptionTypeLikeItsSiblings() throws Exception {
        // The value -2 is none of the JOptionPane answers, so a call that never returns fails the
        // last assertion.
        AtomicInteger result = new AtomicInteger(-2);
        Thread caller = new Thread(() -> result.set(OptionDialogs.showOptionDialog(null, "summary", "title",
                JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, "details info", null)));
        caller.start();

        JOptionPane pane = Ui.find(JOptionPane.class, p -> "details info".equals(p.getMessage()));
        assertEquals(JOptionPane.OK_CANCEL_OPTION, pane.getOptionType());
        assertEquals(JOptionPane.QUESTION_MESSAGE, pane.getMessageType());
        Ui.answer("details info", JOptionPane.OK_OPTION);
        // The join waits at most ten seconds, so a dialog left open makes the test fail instead of
        // hanging.
        caller.join(10000);
        assertEquals(JOptionPane.OK_OPTION, result.get());
    }
}

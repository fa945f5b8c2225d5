/*
 * Adds a length cap and optional upper-casing to JIDE's AutoCompletion by replacing its document
 * with LimitedDocument, which checks every insertion against the outer instance's maxLength and
 * upperCase. Every constructor makes the search case-sensitive. The JComboBox and Vector
 * constructors also turn strict off and strict completion on, while the List constructor keeps the
 * inherited settings.
 */
package app.form.swing;

import com.jidesoft.swing.AutoCompletion;

import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class LimitedAutoCompletion extends AutoCompletion {

    int maxLength = Integer.MAX_VALUE;
    private boolean upperCase = false;

    public LimitedAutoCompletion(JTextComponent textComponent, List list,
            int limit) {
        super(textComponent, list);
        this.maxLength = limit;

        this.getSearchable().setCaseSensitive(true);
    }

    public LimitedAutoCompletion(JTextComponent textComponent, Vector list,
            int limit) {
        super(textComponent, list);
        this.maxLength = limit;
        this.setStrict(false);
        this.setStrictCompletion(true);

        this.getSearchable().setCaseSensitive(true);
    }

    public LimitedAutoCompletion(JComboBox comboBox, int limit) {
        super(comboBox);

        this.maxLength = limit;
        this.setStrict(false);
        this.setStrictCompletion(true);

        this.getSearchable().setCaseSensitive(true);
    }

    public LimitedAutoCompletion(JComboBox comboBox, int limit, boolean upper) {
        super(comboBox);

        this.maxLength = limit;
        this.setStrict(false);
        this.setStrictCompletion(true);
        this.upperCase = upper;

        this.getSearchable().setCaseSensitive(true);
    }

    @Override
    protected AutoCompletion.AutoCompletionDocument createDocument() {
        return new LimitedDocument();
    }

    class LimitedDocument extends AutoCompletion.AutoCompletionDocument {

        private static final long serialVersionUID = 3591117927307501334L;

        LimitedDocument() {
            super();
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
        }

        @Override
        public void insertString(int offs, String str, AttributeSet attributes)
                throws BadLocationException {
            if (str == null) {
                return;
            }

            // An insertion that would exceed the cap is dropped whole, not shortened. With
            // maxLength 5 and three characters present, pasting "abc" would give 6, so nothing is
            // inserted, while "ab" fits exactly.
            if (getLength() + str.length() <= maxLength) {
                // Upper-casing happens after the length check, so the check measures the text as
                // it was passed in.
                if (upperCase == true) {
                    str = str.toUpperCase();
                }
                super.insertString(offs, str, attributes);
            }
        }
    }
}

/*
 * Builds the device form with a shared sorted set of model names and sets a model that is not yet
 * in the set. The test checks that the model joined the set and then searches the component tree.
 * It expects the plaque checkbox in the standard form but not in the form without a plaque.
 */
package app.valrotix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.TreeSet;

import javax.swing.JCheckBox;

import org.junit.Test;

import app.form.swing.CollatedString;
import app.i18n.Translations;

/**
 * The tachograph device form through its own API.
 */
public class ValrotixPanelTest {

	@Test
	public void aNewModelJoinsTheSharedListAndThePlaqueRowCanBeLeftOut() {
		// The set is handed to the form, which adds new models to it, so the test can see the
		// addition.
		TreeSet models = new TreeSet();
		models.add(new CollatedString("DTCO 1381"));
		ValrotixPanel panel = new ValrotixPanel(Translations.getDefault(), models);

		panel.setTachoModel("SE5000");
		assertTrue(models.contains(new CollatedString("SE5000")));
		assertTrue(contains(panel, panel.plaqueVisibleCheckBox));

		ValrotixPanel withoutPlaque = new ValrotixPanelWithoutPlaque(Translations.getDefault(), models);
		assertFalse(contains(withoutPlaque, withoutPlaque.plaqueVisibleCheckBox));
	}

	private static boolean contains(Container container, JCheckBox box) {
		// A depth-first search through nested containers that matches the checkbox by identity.
		for (Component c : container.getComponents()) {
			if (c == box || (c instanceof Container && contains((Container) c, box)))
				return true;
		}
		return false;
	}
}

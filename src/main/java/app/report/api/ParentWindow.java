/*
 * Lets report code reach the owning Swing frame and close its window.
 */
package app.report.api;

import javax.swing.JFrame;

public interface ParentWindow {

	void dispose();

	JFrame getFrame();

}

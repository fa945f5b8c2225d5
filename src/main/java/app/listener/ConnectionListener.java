package app.listener;

import app.ctc.CtcData;

/**
 * Told when a connected CTC test device has delivered its data.
 */
public interface ConnectionListener {

	public void showCtcData(CtcData ctcData);
}

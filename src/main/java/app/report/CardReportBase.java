/*
 * Stores the card data interface for subclasses, next to the formatting helpers of FormatterBase.
 */
package app.report;

import card.CardDataInterface;
import app.i18n.Translation;

public class CardReportBase extends FormatterBase
{
	protected CardDataInterface cardData;

	public CardReportBase(Translation translation, CardDataInterface cardDataInterface)
	{
		super(translation);
		this.cardData = cardDataInterface;
	}
}

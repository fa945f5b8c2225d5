/*
 * Card kinds for EU and RU driver, workshop, control and company cards.
 */
package tacho.app;

public enum CardType{
	DRIVER_CARD_EU, WORKSHOP_CARD_EU, CONTROL_CARD_EU, COMPANY_CARD_EU, DRIVER_CARD_RU, WORKSHOP_CARD_RU, CONTROL_CARD_RU, COMPANY_CARD_RU;
	
	/**
	 * Returns a fresh copy, so callers cannot change the shared values array.
	 */
	public static CardType[] copyValues(){
		return CardType.values().clone();
	}
}

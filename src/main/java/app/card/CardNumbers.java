/*
 * Builds display strings for card numbers. The helpers join the number with its replacement and
 * renewal indexes, and formatCardNumber splits a 16-character result into number and index parts.
 * The owned variants first ask the DeviceMaster for an owner name and fall back to the formatted
 * number, or to an empty string. All methods are static and keep no state.
 */
package app.card;

import app.card.ef.EfIdentification;
import app.card.identification.CardIdentification;
import device.DeviceMaster;

public class CardNumbers
{
	public static final String formatEfIdentification(EfIdentification efIdentification)
	{
		return formatCardNumber(efIdentification.getCardNumber());
	}

	public static final String formatCardIdentification(CardIdentification efIdentification)
	{
		return formatCardNumberStrings(efIdentification.getCardNumber(), efIdentification.getReplacementIndex(), efIdentification.getRenewalIndex());
	}

	public static final String formatCardNumberParts(String cardNumber, char replacementIndex, char renewalIndex)
	{
		// Because the concatenation starts with a String, both chars are appended as text, not
		// added as numbers: "12345678901234" + '0' + '1' gives "1234567890123401".
		return formatCardNumber(cardNumber + replacementIndex + renewalIndex);
	}

	public static final String formatCardNumberStrings(String cardNumber, String replacementIndex, String renewalIndex)
	{
		return formatCardNumber(cardNumber + replacementIndex + renewalIndex);
	}

	public static final String formatCardNumber(String cardNumber)
	{
		if (cardNumber.length() > 14)
		{
			if (cardNumber.length() >= 16)
			{
				// For example, "1234567890123401" becomes "12345678901234 - 01". Characters after
				// the sixteenth are dropped, while numbers of 15 characters or fewer come back
				// unchanged.
				return cardNumber.substring(0, 14) + " - " + cardNumber.substring(14, 16);
			}

			return cardNumber;
		}

		return cardNumber;
	}

	public static final String formatCardNumberPartsOwned(String cardNumber, char replacementIndex, char renewalIndex, DeviceMaster deviceMaster, boolean returnEmpty)
	{
		return formatCardNumberWithOwner(cardNumber + replacementIndex + renewalIndex, deviceMaster, returnEmpty);
	}

	public static final String formatCardNumberStringsOwned(String cardNumber, String replacementIndex, String renewalIndex, DeviceMaster deviceMaster, boolean returnEmpty)
	{
		return formatCardNumberWithOwner(cardNumber + replacementIndex + renewalIndex, deviceMaster, returnEmpty);
	}

	public static final String formatCardNumberWithOwner(String cardNumber, DeviceMaster deviceMaster, boolean returnEmpty)
	{
		// The lookup uses the raw joined number, not the formatted one, and the result is compared
		// with that same string below.
		String cardOwner = deviceMaster.getCardOwner(cardNumber, true);

		// no owner known for this card number
		if (cardOwner.equals(cardNumber))
		{
			if (returnEmpty)
			{
				cardOwner = "";
			}
			else
			{
				cardOwner = formatCardNumber(cardNumber);
			}
		}

		return cardOwner;
	}
}

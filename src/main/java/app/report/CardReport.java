/*
 * Collects the card header fields of a printed report into a Hashtable, keyed by the names the
 * Jasper template reads. Data comes from the card data interface held by CardReportBase, and the
 * EF identification is preferred over the card identification. Dates are formatted in the locale
 * of the shared DateFormats instance. Subclasses supply the report path and the other
 * PrintableReport services, and getReport loads the compiled template from that path.
 */
package app.report;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import card.CardDataInterface;
import app.card.ef.EfIdentification;
import app.card.identification.CardIdentification;
import errors.CardDataException;
import app.form.theme.AnnexDescriptions;
import app.i18n.Translation;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public abstract class CardReport extends CardReportBase implements PrintableReport
{
	public CardReport(Translation translation, CardDataInterface cardDataInterface)
	{
		super(translation, cardDataInterface);
	}

	/**
	 * Builds the print data of the card
	 *
	 * @return Hashtable data
	 */
	public Hashtable buildCardPrintData()
	{
		// result table
		Hashtable printData= new Hashtable();

		//Date & Time
		DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, this.formatter.getLocale());
		printData.put("Date",sdf.format(new Date(System.currentTimeMillis())));

		// Without a card every card key is set blank. With a card but neither identification, only
		// Date is set.
		if(this.cardData.isCardPresent())
		{
			try
			{
				if (this.cardData.getEfIdentification() != null)
				{
					EfIdentification efIdentification= this.cardData.getEfIdentification();

					printData.put("CardHolderName",efIdentification.getHolderSurname() + " " + efIdentification.getHolderFirstNames());
					printData.put("CardIssuingMenmberState",AnnexDescriptions.nationCode(this.cardData.getEfIdentification().getIssuingMemberState()));
					printData.put("CardNumber",efIdentification.getCardNumber());
					// The birthday key is set empty in this branch so that the template still
					// finds it.
					printData.put("CardHolderBirthday", "");
					// These times are milliseconds already.
					printData.put("CardExpiryDate", sdf.format(new Date(efIdentification.getValidityBegin())) + " - " + sdf.format(new Date(efIdentification.getExpiryDate())));
				}
				else if (this.cardData.getCardIdentification() != null)
				{
					CardIdentification efIdentification = this.cardData.getCardIdentification();

					printData.put("CardHolderName", efIdentification.getHolderSurname() + " " + efIdentification.getHolderFirstNames());
					printData.put("CardIssuingMenmberState", AnnexDescriptions.nationCode(this.cardData.getCardIdentification().getIssuingMemberState()));
					printData.put("CardNumber", efIdentification.getCardNumber());
					// formatDate reads the value's hex digits as yyyyMMdd, so 0x19851231 prints as
					// a medium date. A value that cannot be parsed is printed as its hex string.
					printData.put("CardHolderBirthday", formatDate(efIdentification.getBirthDate()));
					// These values are seconds, scaled by 1000 to the milliseconds that Date
					// expects.
					printData.put("CardExpiryDate", sdf.format(new Date(efIdentification.getValidityBegin() * 1000L)) + " - " + sdf.format(new Date(efIdentification.getExpiryDate() * 1000L)));
				}
			}
			catch (CardDataException e)
			{
				// Keys put before the exception stay in the table, so the report prints with
				// whatever was read.
				e.printStackTrace();
			}
		}
		else
		{
			//NO CARD
			printData.put("CardHolderName","");
			printData.put("CardIssuingMenmberState","");
			printData.put("CardNumber","");
			printData.put("CardHolderBirthday","");
			printData.put("CardExpiryDate","");
		}

		return printData;
	}

	@Override
	public JasperReport getReport() throws JRException
	{
		return (JasperReport) JRLoader.loadObject(this.getReportPath().toFile());
	}
}

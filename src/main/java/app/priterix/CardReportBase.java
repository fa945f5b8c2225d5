/*
 * Gathers the card holder values that card-based reports print, and loads the compiled report they
 * are filled from. buildCardPrintData reads everything from the CardDataInterface given at
 * construction and formats dates in the inherited formatter's locale; getReport uses the path from
 * getReportPath.
 */
package app.priterix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import card.CardDataInterface;
import app.card.CardNumbers;
import errors.CardDataException;
import app.card.ef.EfIdentification;
import app.report.PrintableReport;
import app.card.identification.CardIdentification;
import app.form.theme.AnnexDescriptions;

/**
 * Basis für Reports mit Kartendaten.
 */
public abstract class CardReportBase extends BaseDataPanel implements PrintableReport
{
  private CardDataInterface cardData = null;
	public CardReportBase(CardDataInterface cardDataInterface)
  { this.cardData = cardDataInterface;
  }


  /**
   * Erzeugt die für den Report benötigten Daten in einer Hashtable.
   * 
   * @return Hashtable
   */
  @SuppressWarnings("unchecked")
  public Hashtable buildCardPrintData()
  { 
    Hashtable printData = new Hashtable();

    //Aktuelles Datum in die Reportdaten stellen
    DateFormat sdf = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM
                                               ,DateFormat.SHORT
                                             , formatter.getLocale());
    // The print timestamp is taken when the table is built, as medium date plus short time.
    printData.put("Date",sdf.format(new Date(System.currentTimeMillis())));
    // With a card present, at most one identification branch fills the five card keys; if both
    // identifications are null, or a CardDataException is thrown partway, those keys stay absent
    // or only partly set.
    if (this.cardData.isCardPresent())
    { try
      { if (this.cardData.getCardIdentification() != null)
        { //Digital Valrotix card
          CardIdentification efIdentification = this.cardData.getCardIdentification();
          printData.put("CardHolderName",efIdentification.getHolderFirstNames() + " " + efIdentification.getHolderSurname());
          printData.put("CardIssuingMenmberState",AnnexDescriptions.nationCode(this.cardData.getCardIdentification().getIssuingMemberState()));
          printData.put("CardNumber",CardNumbers.formatCardNumber(efIdentification.getCardNumber()));
          // The birth date's hex digits are parsed as yyyyMMdd; input that does not parse comes
          // back as the raw hex string.
          printData.put("CardHolderBirthday",formatBcdDate(efIdentification.getBirthDate()));
          // These times are seconds, multiplied by 1000L in long arithmetic to get epoch
          // milliseconds, so 60 becomes 60000.
          printData.put("CardExpiryDate",sdf.format(new Date(efIdentification.getValidityBegin() * 1000L)) + " - "
                                        +sdf.format(new Date(efIdentification.getExpiryDate() * 1000L)));
        }
        else
        if (this.cardData.getEfIdentification() != null)
        { //Anderer Kartentyp, Zeiten bereits in Millisekunden
          EfIdentification efIdentification = this.cardData.getEfIdentification();
          printData.put("CardHolderName",efIdentification.getHolderFirstNames() + " " + efIdentification.getHolderSurname());
          printData.put("CardIssuingMenmberState",AnnexDescriptions.nationCode(this.cardData.getEfIdentification().getIssuingMemberState()));
          printData.put("CardNumber",CardNumbers.formatCardNumber(efIdentification.getCardNumber()));
          // This identification gives no birth date, so an empty string keeps the key present.
          printData.put("CardHolderBirthday","");
          // These times are used as milliseconds directly, unlike the seconds in the branch above.
          printData.put("CardExpiryDate",sdf.format(new Date(efIdentification.getValidityBegin())) + " - "
                                        +sdf.format(new Date(efIdentification.getExpiryDate())));
        }
      } catch (CardDataException ex)
      { ex.printStackTrace();
      }
    }
    else
    { printData.put("CardHolderName","");
      printData.put("CardIssuingMenmberState","");
      printData.put("CardNumber","");
      printData.put("CardHolderBirthday","");
      printData.put("CardExpiryDate","");
    }

    return printData;
  }

  /**
   * A file holding anything other than a JasperReport fails at the cast with ClassCastException.
   */
  @Override
  public JasperReport getReport() throws JRException
  { return (JasperReport) JRLoader.loadObject(getReportPath().toFile());
  }

}

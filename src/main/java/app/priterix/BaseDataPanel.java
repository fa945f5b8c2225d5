package app.priterix;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import app.i18n.Translation;
import app.i18n.Translations;
import dordalia.ui.IconKey;
import dordalia.ui.IconProvider;
import dordalia.ui.IconSize;
import app.form.theme.AnnexDescriptions;
import app.form.theme.DateFormats;

/**
 * Base for report data holders. It keeps a signature state, locale-aware formatting helpers and an
 * optional Swing panel.
 */
public abstract class BaseDataPanel
{
  /**
   * These codes differ from ActivityCheckState, where OK is 0 rather than 1, so the two kinds of
   * state are not interchangeable.
   */
  public static final int STATE_UNKNOWN = 0;
  public static final int STATE_OK = 1;
  public static final int STATE_NOK = 2;
  protected int signatureState = STATE_UNKNOWN;
  protected Translation translator;
  protected AnnexDescriptions resourceBundle;
  protected JPanel panel;

  public DateFormats formatter = DateFormats.getInstance();

  public BaseDataPanel()
  {
    translator = Translations.getInstance();
    resourceBundle = AnnexDescriptions.getInstance();
    // Descriptions use the same locale as the date formatting.
    resourceBundle.setLocale(DateFormats.getInstance().getLocale());
  }


  /**
   * Bildet ein Datum im Bcd-Form in ein Ausgabefähiges Format innerhalb des
   * Strings ab.
   * @param bcdVal - 4-bytes im BCD-Format
   * @return String, formatiertes Datum
   */
  public String formatBcdDate(long bcdVal)
  {
    String dateStr;

    // Each BCD nibble is one decimal digit, so the hex string holds the digits as written:
    // 0x12345678 becomes "12345678". That string is parsed as yyyyMMdd and reformatted in MEDIUM
    // style. If parsing fails, the raw hex string is returned.
    dateStr = Long.toHexString(bcdVal);
    try
    {
      DateFormat df = new SimpleDateFormat("yyyyMMdd");
      Date date = df.parse(dateStr);
      df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM
                                           ,formatter.getLocale());
      return df.format(date);
    } catch (ParseException ex)
    {// nothing to do.
    }
    return dateStr;
  }


  /**
   * Bildet Datum + Uhrzeit innerhalb des String ab.
   * @param timeInMillis long
   * @return String
   */
  public String formatDateTime(long timeInMillis)
  { return formatter.formatDateTime(timeInMillis);
  }


  /**
   * Bildet das Datum innerhalb des String ab.
   * @param timeInMillis long
   * @return String
   */
  public String formatTime(long timeInMillis)
  { return formatter.formatDate(timeInMillis);
  }

  /**
   *
   * @return boolean
   */
  public boolean isNotOk()
  { return (signatureState != STATE_OK);
  }

  /**
   *
   * @return int
   */
  public int getSignatureState()
  { return signatureState;
  }

  /**
   *
   * @return JPanel
   */
  public JPanel getPanel()
  { return panel;
  }

  /**
   * @return String - Liefert den Iconpfad zur aktuellen Signaturprüfung.
   */
  public String getSignatureIcon()
  {
    // Any state other than the three constants returns this empty string.
    String retVal = "";
    IconProvider iconHandling;

    iconHandling = IconProvider.getInstance();
    switch (signatureState)
    {
      case STATE_UNKNOWN:
         retVal = iconHandling.getIconUrl(IconKey.SIGNATURE_UNKNOWN,IconSize.ID_ICON_SIZE_XXL);
      break;
      case STATE_OK:
        retVal = iconHandling.getIconUrl(IconKey.SIGNATURE_OK,IconSize.ID_ICON_SIZE_XXL);
      break;
      case STATE_NOK:
        retVal = iconHandling.getIconUrl(IconKey.SIGNATURE_NOK,IconSize.ID_ICON_SIZE_XXL);
      break;
    }

    return retVal;
  }

}

package app.priterix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Klasse fasst alle Statusangaben einer Zeile zusammen.
 */
public class ActivityCheckState
{
  /**
   * Here -1/0/1 mean none/ok/not ok, while BaseDataPanel uses 0/1/2 for unknown/ok/not ok, so the
   * codes must not be mixed. The setters store any int without checking it.
   */
  public static final int NO_STATE = -1;
  public static final int STATE_OK = 0;
  public static final int STATE_NOK = 1;
  private int parsingState = NO_STATE;
  private int signatureState = NO_STATE;
  private int identityState = NO_STATE;
  private int faultsState = NO_STATE;
  private int eventsState = NO_STATE;
  /**
   * Maps a Long activity date to its check message, with one message per date. Putting the same
   * date again replaces the earlier text.
   */
  private Hashtable activityTexts = new Hashtable();
  private int vehicleState = NO_STATE;
  private int currentUsageState = NO_STATE;

  public ActivityCheckState()
  {
  }

  /**
   * Setzt den Parser - Status
   * @param checkingState int
   */
  public void setParsingState(int checkingState)
  { parsingState = checkingState;
  }

  /**
   * Setzt den Signatur - Status
   * @param checkingState int
   */
  public void setSignatureState(int checkingState)
  { signatureState = checkingState;
  }

  /**
   * Setzt den Status der Identifikation
   * @param checkingState int
   */
  public void setIdentityState(int checkingState)
  { identityState = checkingState;
  }

  /**
   * Setzt den Status der Fehlerdaten
   * @param checkingState int
   */
  public void setFaultsState(int checkingState)
  { faultsState = checkingState;
  }

  /**
   * Setzt den Status der Ereignisdaten
   * @param checkingState int
   */
  public void setEventsState(int checkingState)
  { eventsState = checkingState;
  }

  /**
   * Setzt den Status der Fahrzeugdaten
   * @param checkingState int
   */
  public void setVehicleState(int checkingState)
  { vehicleState = checkingState;
  }


  /**
   * Setzt den Status der aktuellen Nutzung
   * @param checkingState int
   */
  public void setCurrentUsageState(int checkingState)
  { currentUsageState = checkingState;
  }

  /**
   * 2 Fälle können auftreten:
   * - Angegebener Wert existiert => Wert ersetzen
   * - Neuer Eintrag erzeugen
   * @param activityDate long
   * @param checkingMessage String
   */
  public void putActivityText(long activityDate, String checkingMessage)
  { activityTexts.put(new Long(activityDate),checkingMessage);
  }

  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getParsingState()
  { return parsingState;
  }


  /**
   * @return int
   */
  public int getVehicleState()
  { return vehicleState;
  }

  /**
   * @return int
   */
  public int getCurrentUsageState()
  { return currentUsageState;
  }


  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getSignatureState()
  { return signatureState;
  }

  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getIdentityState()
  { return identityState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getFaultsState()
  { return faultsState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getEventsState()
  { return eventsState;
  }

  /**
   * Liefert den Text des Wertes, leer falls keiner vorhanden
   * @return String
   */
  public String getActivityText(long activityDate)
  { String retVal;

    // A date with no stored text yields "", never null.
    retVal = (String)activityTexts.get(new Long(activityDate));
    if (retVal == null)
      retVal = "";
    return retVal;
  }

  /**
   * Returns a new set of the stored dates in ascending Long order. Changing the set does not
   * affect the stored texts, and it is empty when no text was put.
   */
  public SortedSet sortedActivityTimes()
  { TreeSet sortedList;

    sortedList = new TreeSet();
    for (Enumeration enumeration = activityTexts.keys();enumeration.hasMoreElements();)
      sortedList.add(enumeration.nextElement());
    return sortedList;
  }

}

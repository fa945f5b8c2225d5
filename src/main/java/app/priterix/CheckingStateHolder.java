package app.priterix;

/**
 * Klasse fasst alle Statusangaben einer Zeile zusammen: je geprüftem Element (Zertifikate und
 * signierte Kartendateien) ein Feld.
 */
public class CheckingStateHolder
{
  /**
   * These use the same numbers as ActivityCheckState's NO_STATE, STATE_OK and STATE_NOK, but are
   * named for found and missing. BaseDataPanel's signature states use different numbers.
   */
  public static final int NONE = -1;
  public static final int FOUND = 0;
  public static final int MISSING = 1;
  /**
   * Every state starts at NONE until its setter is called. The setters store any int unchecked, so
   * callers must keep values within these three constants.
   */
  private int applicationIdState = NONE;
  private int downloadDriverState = NONE;
  private int faultsDataState = NONE;
  private int eventsDataState = NONE;
  private int identificationState = NONE;
  private int vehicleUsedState = NONE;
  private int currentUsageState = NONE;
  private int specificCondState = NONE;
  private int placesState = NONE;
  private int driverActivityState = NONE;
  private int caCertificateState = NONE;
  private int cardCertificateState = NONE;
  private int drivingLicenseState = NONE;

  public CheckingStateHolder()
  {
  }

  /**
   * Setzt den Status der Anwendungskennung
   * @param checkingState int
   */
  public void setApplicationIdState(int checkingState)
  { applicationIdState = checkingState;
  }

  /**
   * Setzt den Status der Download-Daten
   * @param checkingState int
   */
  public void setDownloadDriverState(int checkingState)
  { downloadDriverState = checkingState;
  }

  /**
   * Setzt den Status der Ereignisdaten
   * @param checkingState int
   */
  public void setEventsDataState(int checkingState)
  { eventsDataState = checkingState;
  }

  /**
   * Setzt den Status der Fehlerdaten
   * @param checkingState int
   */
  public void setFaultsDataState(int checkingState)
  { faultsDataState = checkingState;
  }

  /**
   * Setzt den Status der aktuellen Nutzung
   * @param checkingState int
   */
  public void setCurrentUsageState(int checkingState)
  { currentUsageState = checkingState;
  }

  /**
   * Setzt den Status der besonderen Bedingungen
   * @param checkingState int
   */
  public void setSpecificCondState(int checkingState)
  { specificCondState = checkingState;
  }

  /**
   * Setzt den Status der Orte
   * @param checkingState int
   */
  public void setPlacesState(int checkingState)
  { placesState = checkingState;
  }

  /**
   * Setzt den Status der Fahreraktivitäten
   * @param checkingState int
   */
  public void setDriverActivityState(int checkingState)
  { driverActivityState = checkingState;
  }

  /**
   * Setzt den Status des CA - Zertifikats
   * @param checkingState int
   */
  public void setCaCertificateState(int checkingState)
  { caCertificateState = checkingState;
  }

  /**
   * Setzt den Status der benutzten Fahrzeuge
   * @param checkingState int
   */
  public void setVehicleUsedState(int checkingState)
  { vehicleUsedState = checkingState;
  }


  /**
   * Setzt den Status der Identifikation
   * @param checkingState int
   */
  public void setIdentificationState(int checkingState)
  { identificationState = checkingState;
  }

  /**
   * Setzt den Status des Kartenzertifikats
   * @param checkingState int
   */
  public void setCardCertificateState(int checkingState)
  { cardCertificateState = checkingState;
  }

  /**
   * Setzt den Status des Führerscheinwertes
   * @param checkingState int
   */
  public void setDrivingLicenseState(int checkingState)
  { drivingLicenseState = checkingState;
  }

  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getApplicationIdState()
  { return applicationIdState;
  }

  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getDownloadDriverState()
  { return downloadDriverState;
  }

  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getFaultsDataState()
  { return faultsDataState;
  }

  /**
   * Liefert den Status dieses Wertes.
   * @return int
   */
  public int getIdentificationState()
  { return identificationState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getEventsDataState()
  { return eventsDataState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getVehicleUsedState()
  { return vehicleUsedState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getCurrentUsageState()
  { return currentUsageState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getSpecificCondState()
  { return specificCondState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getPlacesState()
  { return placesState;
  }

  /**
   * Liefert den Status des Wertes.
   * @return int
   */
  public int getDriverActivityState()
  { return driverActivityState;
  }

  /**
   * Liefert den Status des CA - Zertifikats.
   * @return int
   */
  public int getCaCertificateState()
  { return caCertificateState;
  }

  /**
   * Liefert den Status des Kartenzertifikats.
   * @return int
   */
  public int getCardCertificateState()
  { return cardCertificateState;
  }

  /**
   * Liefert den Status des Führerscheinwertes.
   * @return int
   */
  public int getDrivingLicenseState()
  { return drivingLicenseState;
  }
}

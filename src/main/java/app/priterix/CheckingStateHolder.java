package app.priterix;

/**
 * Klasse fasst alle Statusangaben einer Zeile zusammen.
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
  private int parsingState = NONE;
  private int signatureState = NONE;
  private int faultsState = NONE;
  private int eventsState = NONE;
  private int identityState = NONE;
  private int vehicleState = NONE;
  private int currentUsageState = NONE;
  private int specificCondState = NONE;
  private int placesState = NONE;
  private int driverActivityState = NONE;
  private int vrnState = NONE;
  private int vinState = NONE;
  private int drivingLicenseState = NONE;

  public CheckingStateHolder()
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
   * Setzt den Status der Ereignisdaten
   * @param checkingState int
   */
  public void setEventsState(int checkingState)
  { eventsState = checkingState;
  }

  /**
   * Setzt den Status der Fehlerdaten
   * @param checkingState int
   */
  public void setFaultsState(int checkingState)
  { faultsState = checkingState;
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
   * Setzt den Status des VRN - Wertes
   * @param checkingState int
   */
  public void setVrnState(int checkingState)
  { vrnState = checkingState;
  }

  /**
   *
   * @param checkingState int
   */
  public void setVehicleState(int checkingState)
  { vehicleState = checkingState;
  }


  /**
   * Setzt den Status der Identifikation
   * @param checkingState int
   */
  public void setIdentityState(int checkingState)
  { identityState = checkingState;
  }

  /**
   * Setzt den Status des VIN - Wertes
   * @param checkingState int
   */
  public void setVinState(int checkingState)
  { vinState = checkingState;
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
  public int getParsingState()
  { return parsingState;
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
  public int getFaultsState()
  { return faultsState;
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
  public int getEventsState()
  { return eventsState;
  }

  /**
   *
   * @return int
   */
  public int getVehicleState()
  { return vehicleState;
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
   * Liefert den Status des VRN - Wertes.
   * @return int
   */
  public int getVrnState()
  { return vrnState;
  }

  /**
   * Liefert den Status des VIN - Wertes.
   * @return int
   */
  public int getVinState()
  { return vinState;
  }

  /**
   * Liefert den Status des Führerscheinwertes.
   * @return int
   */
  public int getDrivingLicenseState()
  { return drivingLicenseState;
  }
}

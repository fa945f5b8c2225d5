package equipment;

/**
 * Naming conventions for the files filed on a drive; the DOWNLOAD setting "namingconvention"
 * chooses one ("EUR", "FR", "E").
 */
public enum FilenameScheme {
	FILENAME_SCHEME_EUR,
	FILENAME_SCHEME_FRANCE,
	FILENAME_SCHEME_SPAIN;
}

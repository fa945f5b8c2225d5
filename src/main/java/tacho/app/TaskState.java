package tacho.app;

/**
 * Progress of a card read, handed to CardListener.cardState with a text.
 */
public enum TaskState {
	STATE_SELECTING_READER, STATE_FINISHED_OK, STATE_FINISHED_NOK, STATE_FILE_WRITTEN_TO_DISK
}

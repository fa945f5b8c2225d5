/*
 * Base for country-specific report handlers; the constructor calls the subclass's init before the
 * subclass's own field initializers run.
 */
package app.report.api;

import app.archive.ConnectionStatus;

public abstract class ReportHandler {

    public abstract void save(ReportSource value);

    /**
     * A field assigned in init must not also have an initializer in the subclass, or that
     * initializer would overwrite it once init returns.
     */
    protected ReportHandler() {
        init();
    }

    public abstract void printReport(ParentWindow parent);

    protected abstract void init();

    public abstract boolean hasData(long date);

    public abstract void cleanup(long date);

    public abstract boolean checkStatus(ConnectionStatus archiveStatus);

}

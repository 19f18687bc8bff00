package model;

/**
 * Feature flags of a parsed settings record: which kinds of reports may be collected.
 */
public final class Payload {
    public final boolean collectReports;
    public final boolean collectAnrs;
    public final boolean collectBuildIds;

    /**
     * Each flag is fixed at construction.
     */
    public Payload(boolean collectReports, boolean collectAnrs, boolean collectBuildIds) {
        this.collectReports = collectReports;
        this.collectAnrs = collectAnrs;
        this.collectBuildIds = collectBuildIds;
    }
}

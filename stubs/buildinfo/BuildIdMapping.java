// Stand-in for Firebase Crashlytics' internal CrashlyticsReport.ApplicationExitInfo.BuildIdMappingForArch (firebase-crashlytics is not served).
package buildinfo;

/** The build id of one native library for one CPU architecture. */
public final class BuildIdMapping {
    public final String arch;
    public final String libraryName;
    public final String buildId;

    /**
     * Nulls are accepted here, while Crashlytics' builder throws NullPointerException for them.
     */
    public BuildIdMapping(String arch, String libraryName, String buildId) {
        this.arch = arch;
        this.libraryName = libraryName;
        this.buildId = buildId;
    }
}

package core;

public final class VersionNumber implements Comparable {
    public static final VersionNumber CURRENT = new VersionNumber();

    // 1.9.0 packed as (major << 16) | (minor << 8) | patch
    public final int version;

    public VersionNumber() {
        // Any component that fails the check aborts construction. Each component must stay below
        // 256 so the 8-bit fields do not overlap.
        if (!new l6.c_2(0, 255, 1).h(1) || !new l6.c_2(0, 255, 1).h(9) || !new l6.c_2(0, 255, 1).h(0)) {
            throw new IllegalArgumentException("Version components are out of range: 1.9.0");
        }
        version = 67840;
    }

    @Override
    public int compareTo(Object obj) {
        VersionNumber other = (VersionNumber) obj;
        return this.version - other.version;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        VersionNumber versionNumber = obj instanceof VersionNumber ? (VersionNumber) obj : null;
        return versionNumber != null && this.version == versionNumber.version;
    }

    public int hashCode() {
        return this.version;
    }

    public String toString() {
        return "1.9.0";
    }
}

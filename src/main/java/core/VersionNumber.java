/*
 * Fixed version 1.9.0, stored as one packed int that is used directly for ordering, equality and
 * hashing.
 */
package core;

import kotlin.ranges.IntRange;

public final class VersionNumber implements Comparable {
    public static final VersionNumber CURRENT = new VersionNumber();

    // 1.9.0 packed as (major << 16) | (minor << 8) | patch
    public final int version;

    public VersionNumber() {
        // Each part must fit in 0..255 so that it fits into its own byte when packed.
        if (!new IntRange(0, 255).contains(1) || !new IntRange(0, 255).contains(9) || !new IntRange(0, 255).contains(0)) {
            throw new IllegalArgumentException("Version components are out of range: 1.9.0");
        }
        // (1 << 16) | (9 << 8) | 0 = 65536 + 2304 = 67840.
        version = 67840;
    }

    @Override
    public int compareTo(Object obj) {
        VersionNumber other = (VersionNumber) obj;
        // Packed values are small and non-negative, so the subtraction cannot overflow, and its
        // sign orders versions by major, then minor, then patch.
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

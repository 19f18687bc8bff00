package app.callhistory;

import java.util.ArrayList;

/**
 * Holds a prefix, a suffix, and exact/negated flags, plus two shared lists.
 */
public final class DirectoryFilter {
 public final String prefix; // The prefix.
 public final String suffix; // The suffix.
 public final boolean negated; // Whether the filter is negated.
 public final boolean exact; // Whether the match should be exact.
 
 /**
  * These lists are static, so they are shared by all filters rather than kept per instance.
  */
 public static final ArrayList<DirectoryFilter> entries = new ArrayList<>();
 public static final ArrayList<DirectoryFilter> history = new ArrayList<>();
 
 /**
  * Constructs a DirectoryFilter with the specified prefix, suffix, and flags.
  *
  * @param prefix  The prefix.
  * @param suffix  The suffix.
  * @param exact   Whether the match should be exact.
  * @param negated Whether the filter is negated.
  */
 public DirectoryFilter(String prefix, String suffix, boolean exact, boolean negated) {
  this.prefix = prefix;
  this.suffix = suffix;
  this.negated = negated;
  this.exact = exact;
 }
}

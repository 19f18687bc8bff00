// Stand-in for Firebase Crashlytics' report model (firebase-crashlytics is not served): the session parts the app's copies of its encoders and process logger use.
package com.google.firebase.crashlytics.internal.model;

import java.util.List;

/**
 * Immutable session parts (user, operating system, process details and rollout assignments), each
 * made by a builder whose object setters throw NullPointerException on null and whose build()
 * throws IllegalStateException until every property has been set. Unlike Crashlytics, where these
 * are AutoValue classes with generated equals, hashCode and toString, these plain classes keep
 * Object's identity equality and default toString, so two parts built from the same values never
 * compare equal.
 */
public abstract class CrashlyticsReport {

    public abstract static class Session {

        public static final class User {
            private final String identifier;

            private User(String identifier) {
                this.identifier = identifier;
            }

            public static Builder builder() {
                return new Builder();
            }

            public String getIdentifier() {
                return identifier;
            }

            public static final class Builder {
                private String identifier;

                public Builder setIdentifier(String identifier) {
                    if (identifier == null) {
                        throw new NullPointerException("Null identifier");
                    }
                    this.identifier = identifier;
                    return this;
                }

                public User build() {
                    if (identifier == null) {
                        throw new IllegalStateException("Missing required properties: identifier");
                    }
                    return new User(identifier);
                }
            }
        }

        public static final class OperatingSystem {
            private final int platform;
            private final String version;
            private final String buildVersion;
            private final boolean jailbroken;

            private OperatingSystem(int platform, String version, String buildVersion, boolean jailbroken) {
                this.platform = platform;
                this.version = version;
                this.buildVersion = buildVersion;
                this.jailbroken = jailbroken;
            }

            public static Builder builder() {
                return new Builder();
            }

            public int getPlatform() {
                return platform;
            }

            public String getVersion() {
                return version;
            }

            public String getBuildVersion() {
                return buildVersion;
            }

            public boolean isJailbroken() {
                return jailbroken;
            }

            public static final class Builder {
                private Integer platform;
                private String version;
                private String buildVersion;
                private Boolean jailbroken;

                public Builder setPlatform(int platform) {
                    this.platform = platform;
                    return this;
                }

                public Builder setVersion(String version) {
                    if (version == null) {
                        throw new NullPointerException("Null version");
                    }
                    this.version = version;
                    return this;
                }

                public Builder setBuildVersion(String buildVersion) {
                    if (buildVersion == null) {
                        throw new NullPointerException("Null buildVersion");
                    }
                    this.buildVersion = buildVersion;
                    return this;
                }

                public Builder setJailbroken(boolean jailbroken) {
                    this.jailbroken = jailbroken;
                    return this;
                }

                public OperatingSystem build() {
                    if (platform == null || version == null || buildVersion == null || jailbroken == null) {
                        throw new IllegalStateException("Missing required properties: platform version buildVersion jailbroken");
                    }
                    return new OperatingSystem(platform, version, buildVersion, jailbroken);
                }
            }
        }

        public abstract static class Event {

            public abstract static class Application {

                /**
                 * Only the pid can be read back in this stub. The library's ProcessDetails also
                 * has getProcessName, getImportance and isDefaultProcess, so here the name,
                 * importance and default flag are checked and stored but cannot be read.
                 */
                public static final class ProcessDetails {
                    private final String processName;
                    private final int pid;
                    private final int importance;
                    private final boolean defaultProcess;

                    private ProcessDetails(String processName, int pid, int importance, boolean defaultProcess) {
                        this.processName = processName;
                        this.pid = pid;
                        this.importance = importance;
                        this.defaultProcess = defaultProcess;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public int getPid() {
                        return pid;
                    }

                    public static final class Builder {
                        private String processName;
                        private Integer pid;
                        private Integer importance;
                        private Boolean defaultProcess;

                        public Builder setProcessName(String processName) {
                            if (processName == null) {
                                throw new NullPointerException("Null processName");
                            }
                            this.processName = processName;
                            return this;
                        }

                        public Builder setPid(int pid) {
                            this.pid = pid;
                            return this;
                        }

                        public Builder setImportance(int importance) {
                            this.importance = importance;
                            return this;
                        }

                        public Builder setDefaultProcess(boolean defaultProcess) {
                            this.defaultProcess = defaultProcess;
                            return this;
                        }

                        public ProcessDetails build() {
                            if (processName == null || pid == null || importance == null || defaultProcess == null) {
                                throw new IllegalStateException("Missing required properties: processName pid importance defaultProcess");
                            }
                            return new ProcessDetails(processName, pid, importance, defaultProcess);
                        }
                    }
                }
            }

            public static final class RolloutsState {
                private final List<RolloutAssignment> rolloutAssignments;

                private RolloutsState(List<RolloutAssignment> rolloutAssignments) {
                    this.rolloutAssignments = rolloutAssignments;
                }

                public static Builder builder() {
                    return new Builder();
                }

                public List<RolloutAssignment> getRolloutAssignments() {
                    return rolloutAssignments;
                }

                public static final class Builder {
                    private List<RolloutAssignment> rolloutAssignments;

                    public Builder setRolloutAssignments(List<RolloutAssignment> rolloutAssignments) {
                        if (rolloutAssignments == null) {
                            throw new NullPointerException("Null rolloutAssignments");
                        }
                        this.rolloutAssignments = rolloutAssignments;
                        return this;
                    }

                    public RolloutsState build() {
                        if (rolloutAssignments == null) {
                            throw new IllegalStateException("Missing required properties: rolloutAssignments");
                        }
                        return new RolloutsState(rolloutAssignments);
                    }
                }
            }

            public static final class RolloutAssignment {
                private final RolloutVariant rolloutVariant;
                private final String parameterKey;
                private final String parameterValue;
                private final long templateVersion;

                private RolloutAssignment(RolloutVariant rolloutVariant, String parameterKey, String parameterValue, long templateVersion) {
                    this.rolloutVariant = rolloutVariant;
                    this.parameterKey = parameterKey;
                    this.parameterValue = parameterValue;
                    this.templateVersion = templateVersion;
                }

                public static Builder builder() {
                    return new Builder();
                }

                public RolloutVariant getRolloutVariant() {
                    return rolloutVariant;
                }

                public String getParameterKey() {
                    return parameterKey;
                }

                public String getParameterValue() {
                    return parameterValue;
                }

                public long getTemplateVersion() {
                    return templateVersion;
                }

                public static final class Builder {
                    private RolloutVariant rolloutVariant;
                    private String parameterKey;
                    private String parameterValue;
                    private Long templateVersion;

                    public Builder setRolloutVariant(RolloutVariant rolloutVariant) {
                        if (rolloutVariant == null) {
                            throw new NullPointerException("Null rolloutVariant");
                        }
                        this.rolloutVariant = rolloutVariant;
                        return this;
                    }

                    public Builder setParameterKey(String parameterKey) {
                        if (parameterKey == null) {
                            throw new NullPointerException("Null parameterKey");
                        }
                        this.parameterKey = parameterKey;
                        return this;
                    }

                    public Builder setParameterValue(String parameterValue) {
                        if (parameterValue == null) {
                            throw new NullPointerException("Null parameterValue");
                        }
                        this.parameterValue = parameterValue;
                        return this;
                    }

                    public Builder setTemplateVersion(long templateVersion) {
                        this.templateVersion = templateVersion;
                        return this;
                    }

                    public RolloutAssignment build() {
                        if (rolloutVariant == null || parameterKey == null || parameterValue == null || templateVersion == null) {
                            throw new IllegalStateException("Missing required properties: rolloutVariant parameterKey parameterValue templateVersion");
                        }
                        return new RolloutAssignment(rolloutVariant, parameterKey, parameterValue, templateVersion);
                    }
                }

                public static final class RolloutVariant {
                    private final String rolloutId;
                    private final String variantId;

                    private RolloutVariant(String rolloutId, String variantId) {
                        this.rolloutId = rolloutId;
                        this.variantId = variantId;
                    }

                    public static Builder builder() {
                        return new Builder();
                    }

                    public String getRolloutId() {
                        return rolloutId;
                    }

                    public String getVariantId() {
                        return variantId;
                    }

                    public static final class Builder {
                        private String rolloutId;
                        private String variantId;

                        public Builder setRolloutId(String rolloutId) {
                            if (rolloutId == null) {
                                throw new NullPointerException("Null rolloutId");
                            }
                            this.rolloutId = rolloutId;
                            return this;
                        }

                        public Builder setVariantId(String variantId) {
                            if (variantId == null) {
                                throw new NullPointerException("Null variantId");
                            }
                            this.variantId = variantId;
                            return this;
                        }

                        public RolloutVariant build() {
                            if (rolloutId == null || variantId == null) {
                                throw new IllegalStateException("Missing required properties: rolloutId variantId");
                            }
                            return new RolloutVariant(rolloutId, variantId);
                        }
                    }
                }
            }
        }
    }
}

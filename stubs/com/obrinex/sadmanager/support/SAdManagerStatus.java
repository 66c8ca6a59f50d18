// Stand-in for the SadManager ad SDK: not the SDK itself, only what UnitySadManager calls.
package com.obrinex.sadmanager.support;

public enum SAdManagerStatus {
    enabled,
    disabled;

    /** The constant of that name, or null for an unknown name. */
    public static SAdManagerStatus get(String name) {
        for (SAdManagerStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }

    public String get() {
        return name();
    }
}

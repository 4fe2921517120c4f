/*
 * Holds one language entry with getters and setters; equality and hashing use only the code and
 * version, so two entries that differ just in name count as the same.
 */
package com.sellarel.ws.obj;

import java.util.Objects;

/**
 * A language the service has translations for, with the version of its translation set.
 */
public class Ws_Language {
    private String code;
    private String name;
    private int version;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ws_Language)) return false;
        Ws_Language that = (Ws_Language) o;
        // Name is left out, so code "en" with version 3 equals another "en" at 3 whatever their
        // names, but not "en" at 4.
        return version == that.version && Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal entries in the same
        // bucket.
        return Objects.hash(code, version);
    }
}

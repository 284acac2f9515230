package com.synotor.trueorfalse.api.version;

/**
 * One image entry of a version reply.
 */
public class ImageVersion {
    private String Name;
    private Integer Version;

    /**
     * @return The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * @return The Version
     */
    public Integer getVersion() {
        return Version;
    }
}

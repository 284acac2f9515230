package com.synotor.trueorfalse.api.version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a version number and its image list. getImages and getAdditionalProperties return the live
 * collections, so callers' changes show up here. Extra keys go into additionalProperties.
 */
public class VersionData {
    private Integer Version;
    private List<ImageVersion> Images = new ArrayList<>();
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The Version
     */
    public Integer getVersion() {
        return Version;
    }

    /**
     * @param Version The Version
     */
    public void setVersion(Integer Version) {
        this.Version = Version;
    }

    /**
     * @return The Images
     */
    public List<ImageVersion> getImages() {
        return Images;
    }

    /**
     * @param Images The Images
     */
    public void setImages(List<ImageVersion> Images) {
        this.Images = Images;
    }

    /**
     * @return Any additional properties
     */
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * @param name  A property name
     * @param value A property value
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

}

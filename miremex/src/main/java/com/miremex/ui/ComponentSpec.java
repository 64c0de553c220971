/*
 * Describes one UI component entry: its name, category, page size, a list of table columns,
 * enabled and visible flags, and keys that are turned into display text on demand. Instances are
 * made only through the nested Builder, which takes fixed values in its constructor and an
 * optional page size and columns through chained calls before build(). Label and description text
 * come from the objects resource, and picture label and tooltip from the pictures resource. Each
 * text getter returns null when its key is null and falls back to the raw key when the resource
 * has no entry.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.ParsePicturesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class ComponentSpec {
    /**
     * Resource passed to ParsePicturesUtils.getStrings by getLabel and getDescription.
     */
    private static final String objectsResourcePath = "/resources/3dobjects.xml";
    /**
     * Resource passed to ParsePicturesUtils.getStrings by getPictureLabel and getTooltip.
     */
    private static final String picturesResourcePath = "/resources/pictures.xml";

    public static final int DEFAULT_PAGE_SIZE = 100;
    private String name;
    private String displayTitle;
    private String category;
    private int pageSize;
    /**
     * The constructor takes the builder's list reference itself, and setItems replaces it with the
     * caller's list.
     */
    private List<TableColumn2> items = new ArrayList<>();
    private boolean enabled;
    private String pictureKey;
    private String tooltipKey;
    private String descriptionKey;
    private String labelKey;
    private boolean visible;

    /**
     * Collects constructor values until build(); pageSize starts at DEFAULT_PAGE_SIZE unless
     * pageSize(int) is called.
     */
    public static class Builder {
        private String name;
        private String category;
        private String displayTitle;
        private int pageSize = DEFAULT_PAGE_SIZE;
        private List<TableColumn2> items = new ArrayList<>();
        private boolean enabled;
        private String pictureKey, tooltipKey, labelKey, descriptionKey;
        private boolean visible;
        /**
         * This full form always marks the spec as enabled; enabled is not one of its parameters.
         */
        public Builder(String name, String category, String objectsResource, String tooltipKey, String pictureKey, String labelKey, String descriptionKey, boolean visible) {
            this(name, category, objectsResource, true, tooltipKey, pictureKey, labelKey, descriptionKey, visible);
        }

        /**
         * Short form: enabled and visible are false and every text key is null, so all four text
         * getters return null until a key is set.
         */
        public Builder(String name, String category, String objectsResource) {
            this(name, category, objectsResource, false, null, null, null, null, false);
        }

        /**
         * The objectsResource argument is kept as displayTitle, which getObjectsResource later
         * returns.
         */
        private Builder (String name, String category, String objectsResource,
                         boolean enabled, String tooltipKey, String pictureKey, String labelKey, String descriptionKey, boolean visible) {
            this.name = name;
            this.category = category;
            this.displayTitle = objectsResource;
            this.enabled = enabled;
            this.tooltipKey = tooltipKey;
            this.pictureKey = pictureKey;
            this.labelKey = labelKey;
            this.descriptionKey = descriptionKey;
            this.visible = visible;
        }

        public Builder pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Appends to the columns from earlier calls rather than replacing them, so
         * items(a).items(b) yields [a, b].
         */
        public Builder items(TableColumn2... tableColumns) {
            Collections.addAll(items, tableColumns);
            return this;
        }

        public ComponentSpec build() {
            return new ComponentSpec(this);
        }
    }

    /**
     * Copies the builder fields one by one; items is the same list the builder filled, so further
     * items() calls on a reused builder also change this spec's list.
     */
    private ComponentSpec(Builder builder) {
        this.name = builder.name;
        this.displayTitle = builder.displayTitle;
        this.category = builder.category;
        this.pageSize = builder.pageSize;
        this.items = builder.items;
        this.enabled = builder.enabled;
        this.pictureKey = builder.pictureKey;
        tooltipKey = builder.tooltipKey;
        descriptionKey = builder.descriptionKey;
        labelKey = builder.labelKey;
        visible = builder.visible;
    }

    /**
     * Looks labelKey up in the objects resource; with key "x" and no "x" entry, the result is "x"
     * itself.
     */
    public String getLabel() {
        if (labelKey == null) {
            return null;
        }
        Properties pics = ParsePicturesUtils.getStrings(objectsResourcePath);
        String res = pics.getProperty(labelKey);
        return res == null ? labelKey : res;
    }

    public void setLabelKey(String labelName) {
        this.labelKey = labelName;
    }

    /**
     * Same lookup and fallback as getLabel, applied to descriptionKey.
     */
    public String getDescription() {
        if (descriptionKey == null) {
            return null;
        }
        Properties pics = ParsePicturesUtils.getStrings(objectsResourcePath);
        String res = pics.getProperty(descriptionKey);
        return res == null ? descriptionKey : res;
    }

    public void setDescriptionKey(String descriptionName) {
        this.descriptionKey = descriptionName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<TableColumn2> getItems() {
        return items;
    }

    /**
     * Resolves pictureKey against the pictures resource rather than the objects one, and falls
     * back to the key when no entry matches.
     */
    public String getPictureLabel() { // reads property values
        if (pictureKey == null) {
            return null;
        }
        Properties pics = ParsePicturesUtils.getStrings(picturesResourcePath);
        String res = pics.getProperty(pictureKey);
        return res == null ? pictureKey : res;
    }

    public void setTooltipKey(String tooltipKey) {
        this.tooltipKey = tooltipKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public void setItems(List<TableColumn2> items) {
        this.items = items;
    }

    /**
     * Returns the third Builder constructor argument, which is stored in displayTitle.
     */
    public String getObjectsResource() {
        return displayTitle;
    }

    public void setObjectsResource(String objectsResource) {
        this.displayTitle = objectsResource;
    }

    /**
     * Resolves tooltipKey in the pictures resource; a null key gives null and a missing entry
     * gives the key.
     */
    public String getTooltip() {
        if (tooltipKey == null) {
            return null;
        }
        Properties pics = ParsePicturesUtils.getStrings(picturesResourcePath);
        String res = pics.getProperty(tooltipKey);
        return res == null ? tooltipKey : res;
    }
}

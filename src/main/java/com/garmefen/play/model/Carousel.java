package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Jackson model of a carousel: a titled row or grid of stations, channels or streams.
 */
public class Carousel implements Serializable {
    

    private String id = null;
    private String name = null;
    private TypeEnum type = null;
    private ContextEnum context = null;
    private Integer priority = null;
    private LayoutEnum layout = null;
    private Float columns = null;
    private PlayerResources resources = null;


    @JsonProperty("id")
    @ApiModelProperty
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("name")
    @ApiModelProperty
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("type")
    @ApiModelProperty
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    @JsonProperty("context")
    @ApiModelProperty
    public ContextEnum getContext() {
        return context;
    }

    public void setContext(ContextEnum context) {
        this.context = context;
    }

    @JsonProperty("priority")
    @ApiModelProperty
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @JsonProperty("layout")
    @ApiModelProperty
    public LayoutEnum getLayout() {
        return layout;
    }

    public void setLayout(LayoutEnum layout) {
        this.layout = layout;
    }

    @JsonProperty("columns")
    @ApiModelProperty
    public Float getColumns() {
        return columns;
    }

    public void setColumns(Float columns) {
        this.columns = columns;
    }

    @JsonProperty("resources")
    @ApiModelProperty
    public PlayerResources getResources() {
        return resources;
    }

    public void setResources(PlayerResources resources) {
        this.resources = resources;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Carousel carousel = (Carousel) o;
        return equals(id, carousel.id) &&
                equals(name, carousel.name) &&
                equals(type, carousel.type) &&
                equals(context, carousel.context) &&
                equals(priority, carousel.priority) &&
                equals(layout, carousel.layout) &&
                equals(columns, carousel.columns) &&
                equals(resources, carousel.resources);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id, name, type, context, priority, layout, columns, resources});
    }

    @Override
    public String toString() {
        return "class Carousel {\n" +
            "    id: " + toIndentedString(id) + "\n" + 
            "    name: " + toIndentedString(name) + "\n" + 
            "    type: " + toIndentedString(type) + "\n" + 
            "    context: " + toIndentedString(context) + "\n" + 
            "    priority: " + toIndentedString(priority) + "\n" + 
            "    layout: " + toIndentedString(layout) + "\n" + 
            "    columns: " + toIndentedString(columns) + "\n" + 
            "    resources: " + toIndentedString(resources) + "\n" + 
            "}";
    }

	/**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality: both null is true, one null is false.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }


    /**
     * What the carousel shows
     */
    public static enum TypeEnum {
        CHANNELS("CHANNELS"),
        STATIONS("STATIONS"),
        STREAMS("STREAMS");

        private String value;

        TypeEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static TypeEnum fromValue(String v) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }


    /**
     * The screen the carousel belongs to
     */
    public static enum ContextEnum {
        EXPLORER("EXPLORER"),
        HOME("HOME"),
        VIDEO("VIDEO");

        private String value;

        ContextEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static ContextEnum fromValue(String v) {
            for (ContextEnum b : ContextEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }


    /**
     * How the carousel lays out its items
     */
    public static enum LayoutEnum {
        CAROUSEL("CAROUSEL"),
        GRID("GRID");

        private String value;

        LayoutEnum(String v) {
            this.value = v;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        @JsonCreator
        public static LayoutEnum fromValue(String v) {
            for (LayoutEnum b : LayoutEnum.values()) {
                if (String.valueOf(b.value).equals(v)) {
                    return b;
                }
            }
            return null;
        }
    }
}

/*
 * Created only through the factory of; equals and hashCode agree on both fields, so labels work as
 * set members and map keys.
 */
package kd.wtc.wtes.common.util;

import java.util.Objects;

/**
 * 名称+值 的不可变标签, 按名称和值判等
 */
public final class Label implements ILabel {
    private final String name;
    private final String value;

    private Label(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static Label of(String name, String value) {
        return new Label(name, value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Another ILabel implementation is never equal to a Label, even with the same name and
        // value.
        if (!(o instanceof Label)) {
            return false;
        }
        Label label = (Label) o;
        // Objects.equals lets null names or values compare without throwing.
        return Objects.equals(name, label.name) && Objects.equals(value, label.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // Renders as name=value, so of("type", "ot") prints type=ot.
        return name + "=" + value;
    }
}

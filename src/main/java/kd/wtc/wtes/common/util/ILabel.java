/*
 * Read-only name and value of a label attached to a time bucket.
 */
package kd.wtc.wtes.common.util;

/**
 * 时间段上的标签
 */
public interface ILabel {
    String getName();

    String getValue();
}

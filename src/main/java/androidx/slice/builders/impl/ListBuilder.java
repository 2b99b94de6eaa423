/*
 * Contract for a list implementation that takes rows and a time-to-live value.
 */
package androidx.slice.builders.impl;

public interface ListBuilder {

    void addRow(androidx.slice.builders.ListBuilder.RowBuilder rowBuilder);

    void setTtl(long timeout);

}

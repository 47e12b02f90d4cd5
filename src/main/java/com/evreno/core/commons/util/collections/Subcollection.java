/*
 * Declares a paged slice of a collection: its total count, start and end positions and page size.
 */
package com.evreno.core.commons.util.collections;

import java.io.Serializable;

public interface Subcollection<T> extends Serializable {
    int getCount();

    int getStart();

    int getEnd();

    int getPagesize();

    void setTheNumbers(Integer start, Integer end, Integer count);
}

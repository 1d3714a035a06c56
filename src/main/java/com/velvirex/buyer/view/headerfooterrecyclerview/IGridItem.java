/*
 * Lets a list item state how many grid columns it spans.
 */
package com.velvirex.buyer.view.headerfooterrecyclerview;

public interface IGridItem {

    /**
     * 获取item是几列宽度
     *
     */
    int getGridSpan();
}

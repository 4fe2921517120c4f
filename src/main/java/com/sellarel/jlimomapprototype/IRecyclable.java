package com.sellarel.jlimomapprototype;

/**
 * A view that lets go of what it holds (bitmaps) when it is recycled.
 */
public interface IRecyclable {
    void recycle();
}

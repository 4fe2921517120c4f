package com.sellarel.driver.utils;

/**
 * One item of a distance-matrix result.
 */
public class MatrixResItem {
}

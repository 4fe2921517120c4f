package com.sellarel.driver.utils;

/**
 * One ETA/distance result taken from a distance-matrix item, and whether that item was the main
 * Google result.
 */
public class EtaDistObj {

    private MatrixResItem matrixResItem;
    private Boolean googleMainResult;

    public EtaDistObj(MatrixResItem matrixResItem, Boolean googleMainResult) {
        this.matrixResItem = matrixResItem;
        this.googleMainResult = googleMainResult;
    }

    public MatrixResItem getMatrixResItem() {
        return matrixResItem;
    }

    public Boolean getGoogleMainResult() {
        return googleMainResult;
    }
}

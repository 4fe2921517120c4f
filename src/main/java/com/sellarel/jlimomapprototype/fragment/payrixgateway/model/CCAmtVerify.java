package com.sellarel.jlimomapprototype.fragment.payrixgateway.model;

/**
 * The amount verification a card gateway asks for when a card is added.
 */
public class CCAmtVerify {
}

package com.ixbevan.opticexpo.SubFragment;

/**
 * The product specification page: the same HTML page as PD_Des.
 */
public class PD_Spec extends PD_Des {
}

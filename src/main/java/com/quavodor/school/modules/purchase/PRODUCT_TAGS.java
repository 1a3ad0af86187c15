/*
 * String constants, each equal to its own name, shared as product tag identifiers across the
 * purchase module.
 */
package com.quavodor.school.modules.purchase;

//Product tags
public interface PRODUCT_TAGS {

    String BOARDPREP        = "BOARDPREP";
    String NEET_EXAMPREP    = "NEET_EXAMPREP";
    String JEE_EXAMPREP     = "JEE_EXAMPREP";
    String OLYMPIAD         = "OLYMPIAD";
    String CTP              = "CTP";
}

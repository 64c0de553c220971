package com.miremex.engine;

/**
 * Use this class to provide methods or fields with custom signatures in addition to the 
 * default one. 
 */
@MireMexInternalAPI
public @interface MireMexCustomAliasProposal {
    /** Signature of the method or variable followed by description and optional title. */
    String[] params();
}

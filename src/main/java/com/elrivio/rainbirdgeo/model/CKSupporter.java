package com.elrivio.rainbirdgeo.model;

/** A row of the supporters list; type 1 is a row with a heading. */
public class CKSupporter {
    public int type;
    public String name;
}

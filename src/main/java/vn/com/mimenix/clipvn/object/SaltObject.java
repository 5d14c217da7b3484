package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Result type of the salt request; the salt itself is read from the reply's data.
 */
public class SaltObject extends VegaObject
{
}

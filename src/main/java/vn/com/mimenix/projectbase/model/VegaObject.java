package vn.com.mimenix.projectbase.model;

import java.io.Serializable;

/**
 * Base class of the objects a reply is converted into.
 */
public class VegaObject implements Serializable {
}

package vn.com.mimenix.projectbase.adapterV1;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Names the class the reply's data is converted into; subclasses override getTypeClass.
 */
public class JSONConverter {

    public JSONConverter() {
    }

    public Class<? extends VegaObject> getTypeClass(JSONObject json) {
        return VegaObject.class;
    }
}

package vn.com.mimenix.projectbase.network.api;

/**
 * One request parameter: name and value (the value may be null).
 */
public class ParaItem {
    String mName;
    String mValue;

    public static ParaItem buildItem(String name, String value) {
        ParaItem item = new ParaItem();
        item.mName = name;
        item.mValue = value;
        return item;
    }
}

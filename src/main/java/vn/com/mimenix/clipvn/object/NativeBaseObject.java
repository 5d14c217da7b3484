package vn.com.mimenix.clipvn.object;

/**
 * Element type of NativeBaseResponseObject.toList.
 */
public class NativeBaseObject
{
}

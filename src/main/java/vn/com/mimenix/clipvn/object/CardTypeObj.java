package vn.com.mimenix.clipvn.object;

/**
 * One card type of the server's list; the field names are the JSON keys.
 */
public class CardTypeObj
{
	public String CardName;

	public String CardType;
}

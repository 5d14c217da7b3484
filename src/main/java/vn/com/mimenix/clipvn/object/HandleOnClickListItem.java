package vn.com.mimenix.clipvn.object;

/**
 * Click on the row at a position.
 */
public interface HandleOnClickListItem
{
	public void OnClick(int position);
}
